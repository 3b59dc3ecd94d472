package app.result.contract;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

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
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return Companion.createIntent(input);
    }

    @Nullable
    public ContractResult<Map<String, Boolean>> getSynchronousResult(@NonNull Context context, @NonNull String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // With no permissions asked, a result comes back at once and nothing is launched.
        if (input.length == 0) {
            return new ContractResult<>(MapsKt.emptyMap());
        }
        // One permission whose check does not return 0 (granted) is enough to launch the request
        // for all of them.
        for (String permission : input) {
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return null;
            }
        }
        int mapCapacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
        // Keys keep the input order, and a permission listed twice ends up as a single key.
        Map map = new LinkedHashMap<>(mapCapacity);
        for (String permission : input) {
            Pair entry = TuplesKt.to(permission, Boolean.valueOf(true));
            map.put(entry.getFirst(), entry.getSecond());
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
        // MapsKt.emptyMap() result.
        if (resultCode != Activity.RESULT_OK) return MapsKt.emptyMap();
        if (intent == null) return MapsKt.emptyMap();
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) return MapsKt.emptyMap();
        Collection<Boolean> granted = new ArrayList<>(grantResults.length);
        for (int grantResult : grantResults) {
            // 0 is PackageManager.PERMISSION_GRANTED. Any other code, such as -1 for denied, maps
            // to false. Example: {0, -1} gives {true, false}.
            granted.add(grantResult == 0);
        }
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(permissions), granted));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NonNull
        public final Intent createIntent(@NonNull String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            // The requested permissions travel in the PERMISSIONS extra under this fixed action.
            Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                    .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
            return intent;
        }
    }
}
