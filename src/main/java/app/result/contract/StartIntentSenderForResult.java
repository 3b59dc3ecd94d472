/*
 * Turns an IntentSenderRequest into a launch intent by packing it as an extra under a fixed
 * action. On return it wraps the raw result code and returned intent in an ActivityResult without
 * reading either. The request reaches the launching side only through that one extra, so the
 * action and extra key strings tie the two sides together.
 */
package app.result.contract;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An {@link ActivityResultContract} taking an {@link IntentSenderRequest} as
 * the input type and returning an {@link ActivityResult} as the output.
 */
public final class StartIntentSenderForResult extends ActivityResultContract<IntentSenderRequest, ActivityResult> {

    public static final Companion Companion = new Companion(null);

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @NonNull IntentSenderRequest input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // The whole request object goes in under the INTENT_SENDER_REQUEST extra key, and the
        // action string marks the intent as one carrying such a request.
        Intent intent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
        // putExtra returns the intent it was called on, so this check sees the newly built intent;
        // the message string is used only if the check fails.
        Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_INTENT_SEN\u2026NT_SENDER_REQUEST, input)");
        return intent;
    }

    @Override
    public ActivityResult parseResult(int resultCode, @Nullable Intent intent) {
        // As in StartActivityForResult, nothing is inspected, so a cancelled request still yields
        // an ActivityResult holding that code and a possibly null intent.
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
