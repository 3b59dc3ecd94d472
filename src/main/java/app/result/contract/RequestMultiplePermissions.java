package app.result.contract;

import J3.o_2;
import J3.t_2;

import K3.F_2;
import K3.i_2;

import Z3.h_2;
import Z3.n_2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An {@link ActivityResultContract} to request permissions.
 * <p>
 * The result is returned without a request when every
 * permission has already been granted.
 */
public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {

    public static final Companion Companion = new Companion(null);

    /**
     * Creates an intent for requesting permissions.
     *
     * @param context context for the activity call
     * @param input   list of permissions that will be requested
     * @return intent for the activity call
     */
    @Override
    @NonNull
    public Intent createIntent(@NonNull Context context, @NonNull String[] input) {
        n_2.e(context, "context");
        n_2.e(input, "input");
        return Companion.createIntent(input);
    }

    @Nullable
    public ContractResult<Map<String, Boolean>> getSynchronousResult(@NonNull Context context, @NonNull String[] input) {
        n_2.e(context, "context");
        n_2.e(input, "input");
        // With no permissions asked, a result comes back at once and nothing is launched.
        if (input.length == 0) {
            return new ContractResult<>(F_2.g());
        }
        // One permission whose check does not return 0 (granted) is enough to launch the request
        // for all of them.
        for (String permission : input) {
            if (androidx.core.content.a_2.a(context, permission) != 0) {
                return null;
            }
        }
        int mapCapacity = d4.d_2.b(F_2.d(input.length), 16);
        // Keys keep the input order, and a permission listed twice ends up as a single key.
        Map map = new LinkedHashMap<>(mapCapacity);
        for (String element : input) {
            o_2 result = t_2.a(element, Boolean.valueOf(true));
            map.put(result.c(), result.d());
        }
        return new ContractResult<>(map);
    }

    /**
     * Output is a map from each requested permission to
     * whether it was granted.
     *
     * @see ActivityResultContract#parseResult(int, android.content.Intent)
     */
    @Override
    public Map<String, Boolean> parseResult(int resultCode, @Nullable Intent intent) {
        // A non-OK result code, a missing intent and either missing extra all end in the same
        // F_2.g() result.
        if (resultCode != Activity.RESULT_OK) return F_2.g();
        if (intent == null) return F_2.g();
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) return F_2.g();
        Collection<Boolean> destination = new ArrayList<>(grantResults.length);
        for (int grantResult : grantResults) {
            // 0 is PackageManager.PERMISSION_GRANTED. Any other code, such as -1 for denied, maps
            // to false. Example: {0, -1} gives {true, false}.
            destination.add(grantResult == 0);
        }
        return F_2.n(K3.o_2.X(i_2.x(permissions), destination));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(h_2 marker) {
            this();
        }

        @NonNull
        public final Intent createIntent(@NonNull String[] input) {
            n_2.e(input, "input");
            // The requested permissions travel in the PERMISSIONS extra under this fixed action.
            Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                    .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            n_2.d(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
            return intent;
        }
    }
}
