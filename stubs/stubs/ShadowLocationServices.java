/*
 * Stand-in for Google Play services, the device app behind FusedLocationProviderClient, which these
 * machines don't have. This Robolectric shadow of LocationServices (listed in robolectric.properties,
 * so only tests and the README start use it) hands out a client that answers the calls the app makes
 * from Android's LocationManager GPS provider, which a run sets with ShadowLocationManager. The app
 * itself keeps calling the real play-services-location API.
 */
package stubs;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = context.getSystemService(LocationManager.class);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(ShadowLocationServices.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getCurrentLocation":
                    // The provider's latest fix, or null when it has none, as Play services answers
                    // when no fix comes within the request's duration.
                    return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                case "requestLocationUpdates":
                    // Only the (LocationRequest, LocationCallback, Looper) overload is served;
                    // other overloads, and methods not listed such as getLastLocation, throw. Of
                    // the request, only its interval is used, so priority and minimum distance are
                    // ignored, where Play services supports and honours them.
                    if (args.length == 3 && args[1] instanceof LocationCallback && args[2] instanceof Looper) {
                        LocationCallback callback = (LocationCallback) args[1];
                        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(List.of(location)));
                        listeners.put(callback, listener);
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                ((LocationRequest) args[0]).getIntervalMillis(), 0f, listener, (Looper) args[2]);
                        return Tasks.forResult(null);
                    }
                    break;
                case "removeLocationUpdates":
                    LocationListener listener = listeners.remove(args[0]);
                    if (listener != null) manager.removeUpdates(listener);
                    return Tasks.forResult(null);
                default:
                    break;
            }
            throw new UnsupportedOperationException("Not in the Play services stand-in: " + method);
        });
    }
}
