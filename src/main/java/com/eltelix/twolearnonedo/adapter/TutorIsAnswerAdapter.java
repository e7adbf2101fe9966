/*
 * Reuses the unanswered-question layout and binding unchanged for answered questions.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;

/**
 * 指导员已回答的问题：行与未回答的列表相同。
 */
public class TutorIsAnswerAdapter extends TutorNoAnswerAdapter {

    public TutorIsAnswerAdapter(Context context) {
        super(context);
    }
}
