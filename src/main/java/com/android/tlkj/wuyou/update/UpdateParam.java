package com.android.tlkj.wuyou.update;

import android.content.Context;

/**
 * How an update check behaves: the screen that shows its dialogs, and whether a check that finds
 * this version current (or fails) says so (updatePrompt; off for the silent check at start).
 */
public class UpdateParam {

    private final Context context;
    private final boolean updatePrompt;

    private UpdateParam(Builder builder) {
        this.context = builder.context;
        this.updatePrompt = builder.updatePrompt;
    }

    public Context getContext() {
        return context;
    }

    public boolean isUpdatePrompt() {
        return updatePrompt;
    }

    public static class Builder {
        private final Context context;
        private boolean updatePrompt;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUpdatePrompt(boolean updatePrompt) {
            this.updatePrompt = updatePrompt;
            return this;
        }

        public UpdateParam build() {
            return new UpdateParam(this);
        }
    }
}
