/*
 * Adapts a Kotlin no-argument function to Runnable so ThreadUtils can post it to a Handler or an
 * Executor.
 */
package com.kakao.ad.common;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class BlockRunnable implements Runnable {
    private final Function0 block;

    public BlockRunnable(Function0 block) {
        this.block = block;
    }

    @Override
    public final void run() {
        Object result = this.block.invoke();
        // The block's result is discarded, but the check throws if the block returned null.
        Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
    }
}
