// Run in each page once it has loaded: tells the page that it is shown inside the app.
window.isMonthfoodApp = true;
document.documentElement.classList.add('monthfood-app');
