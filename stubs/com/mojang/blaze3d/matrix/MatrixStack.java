// Stand-in for Minecraft 1.16.5's matrix stack (plain): a stack of poses that starts with one.
package com.mojang.blaze3d.matrix;

import java.util.ArrayDeque;
import java.util.Deque;

public class MatrixStack {

    /**
     * Poses are plain objects here with no matrices, unlike Minecraft's.
     */
    private final Deque<Object> field_227859_a_ = new ArrayDeque<>();

    public MatrixStack() {
        field_227859_a_.add(new Object());
    }

    /** pushPose */
    public void func_227860_a_() {
        field_227859_a_.addLast(new Object());
    }

    /** popPose */
    public void func_227865_b_() {
        field_227859_a_.removeLast();
    }

    public int depth() {
        return field_227859_a_.size();
    }
}
