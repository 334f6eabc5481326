/*
 * Stand-in for the Facebook SDK's CallbackManager. The login and share screens belong to the
 * Facebook app: here they are started for a result, and the host's answer is read as follows.
 * RESULT_OK with EXTRA_ERROR is onError with that message, RESULT_OK otherwise onSuccess, any
 * other result code onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static final String EXTRA_ERROR = "error";

    /** Turns the screen's answer into the callback's success value. */
    public interface SuccessReader<T> {
        T read(Intent data);
    }

    private final Map<Integer, Answer<?>> answers = new HashMap<>();

    private static class Answer<T> {
        final FacebookCallback<T> callback;
        final SuccessReader<T> reader;

        Answer(FacebookCallback<T> callback, SuccessReader<T> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else {
                callback.onSuccess(reader.read(data));
            }
        }
    }

    /** Called by the screens' owners: the callback answers results for requestCode. */
    public <T> void register(int requestCode, FacebookCallback<T> callback, SuccessReader<T> reader) {
        answers.put(requestCode, new Answer<T>(callback, reader));
    }

    /** Hands the result to the callback registered for its request code, if any. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Answer<?> answer = answers.get(requestCode);
        if (answer == null) {
            return false;
        }
        answer.deliver(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
