/*
 * Passes a caller-built Intent straight through as the launch intent, and wraps whatever result
 * code and returned intent come back in an ActivityResult, so no extras are added on the way out
 * and nothing is parsed on the way back.
 */
package app.result.contract;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An {@link ActivityResultContract} taking an {@link Intent} as an input
 * and returning an {@link ActivityResult} as an output.
 */
public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {

    public static final Companion Companion = new Companion(null);

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull Intent input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // The same Intent object that was passed in is returned; nothing is added or checked
        // beyond the non-null checks.
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, @Nullable Intent intent) {
        // Any result code, including a cancel, is wrapped unchanged, and a null intent stays null
        // inside the ActivityResult.
        return new ActivityResult(resultCode, intent);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
