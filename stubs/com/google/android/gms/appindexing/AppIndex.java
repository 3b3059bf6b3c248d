/*
 * Stand-in for Google's App Indexing API (play-services-appindexing, which Maven does not serve).
 * API is a real Api whose client is a real GmsClient, so the real GoogleApiClient builds, connects
 * and disconnects with it; Google's indexing service is not rebuilt: start and end only log.
 */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                                              Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener listener) {
                    return new GmsClient<IInterface>(context, looper, 0, settings, callbacks, listener) {
                        @Override
                        protected String getStartServiceAction() {
                            return "com.google.android.gms.appindexing.START";
                        }

                        @Override
                        protected String getServiceDescriptor() {
                            return "com.google.android.gms.appindexing.AppIndexService";
                        }

                        @Override
                        protected IInterface createServiceInterface(IBinder binder) {
                            return null;
                        }
                    };
                }
            }, new Api.ClientKey<>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        // The library's start and end return a PendingResult of the call's Status; these return
        // nothing, so a caller cannot wait on or check a result.
        @Override
        public void start(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "start " + action);
        }

        @Override
        public void end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action);
        }
    };

    public interface AppIndexApi {
        void start(GoogleApiClient client, Action action);

        void end(GoogleApiClient client, Action action);
    }
}
