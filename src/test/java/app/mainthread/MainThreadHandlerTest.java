/*
 * Checks that createMainHandler gives an asynchronous Handler whose posts, even from another
 * thread, run later on the main looper's thread.
 */
package app.mainthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainThreadHandlerTest {
    @Test
    public void postsRunAsynchronouslyOnTheMainLooper() throws Exception {
        Handler handler = MainThreadHandler.createMainHandler(Looper.getMainLooper());
        List<Thread> ranOn = new ArrayList<>();
        Thread poster = new Thread(() -> handler.post(() -> ranOn.add(Thread.currentThread())));
        poster.start();
        poster.join();
        // The post only queued the task; nothing runs until the paused main looper is idled below.
        assertTrue(ranOn.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper().getThread()), ranOn);
        // mAsynchronous is the Handler's internal flag for asynchronous messages.
        assertTrue((Boolean) ReflectionHelpers.getField(handler, "mAsynchronous"));
    }
}
