/*
 * Unit tests of the two activity-result contracts of this package, run on Robolectric so that a
 * real Application and PendingIntent exist. The permission contract is checked on three paths: the
 * synchronous answer given before any screen opens, the request Intent, and the parsing of
 * returned grant results. The intent-sender contract is checked for wrapping the request in its
 * Intent and for passing the result through unchanged.
 */
package app.result.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContractsTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Test
    public void grantedPermissionsAnswerAtOnceAndGrantResultsParse() {
        Application app = RuntimeEnvironment.getApplication();
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        // Neither permission is granted yet, so there is no synchronous answer and a request would
        // have to be launched; an empty request, by contrast, is answered at once with an empty
        // map.
        assertNull(contract.getSynchronousResult(app, PERMISSIONS));
        assertTrue(contract.getSynchronousResult(app, new String[0]).getValue().isEmpty());

        shadowOf(app).grantPermissions(PERMISSIONS);
        Map<String, Boolean> granted = contract.getSynchronousResult(app, PERMISSIONS).getValue();
        // The string form shows both entries true and in the order of PERMISSIONS, so the returned
        // map keeps the order of the request.
        assertEquals("{android.permission.CAMERA=true, android.permission.RECORD_AUDIO=true}", granted.toString());

        Intent request = contract.createIntent(app, PERMISSIONS);
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", request.getAction());
        // The grant results pair with the names index by index; 0 and -1 are Android's granted and
        // denied codes, so CAMERA maps to true and RECORD_AUDIO to false.
        Intent data = new Intent()
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", PERMISSIONS)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[]{0, -1});
        Map<String, Boolean> parsed = contract.parseResult(Activity.RESULT_OK, data);
        assertEquals(Boolean.TRUE, parsed.get(Manifest.permission.CAMERA));
        assertEquals(Boolean.FALSE, parsed.get(Manifest.permission.RECORD_AUDIO));
        // A result code other than RESULT_OK yields an empty map, even when the data carries grant
        // results.
        assertTrue(contract.parseResult(Activity.RESULT_CANCELED, data).isEmpty());
    }

    @Test
    public void intentSenderIntentCarriesTheRequest() {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent pending = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        IntentSenderRequest request = new IntentSenderRequest.Builder(pending.getIntentSender()).build();
        StartIntentSenderForResult contract = new StartIntentSenderForResult();

        Intent intent = contract.createIntent(app, request);
        assertEquals("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST", intent.getAction());
        IntentSenderRequest carried = intent.getParcelableExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST");
        assertEquals(pending.getIntentSender(), carried.getIntentSender());

        Intent data = new Intent("done");
        ActivityResult result = contract.parseResult(Activity.RESULT_CANCELED, data);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        // The cancel code is kept, and the data Intent comes back as the very same object.
        assertSame(data, result.getData());
    }
}
