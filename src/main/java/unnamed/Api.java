/*
 * Describes a pluggable service API by a name and a builder that creates its Client. Callers
 * choose options from ApiOptions: no options, a sign-in account or an account. The builder turns a
 * context, looper, config, options and connection callbacks into a Client. The Client interface
 * covers connecting, readiness, scopes, features and shutdown.
 */
package unnamed;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class Api<O extends Api.ApiOptions> {
    public final String name;
    public final AbstractClientBuilder clientBuilder;

    public static abstract class ApiBuilderBase<T, O> {
    }

    public static class ApiBase<C> {
    }

    public static abstract class AbstractClientBuilder<T extends Client, O> extends ApiBuilderBase<T, O> {
        /**
         * The default throws UnsupportedOperationException, so a concrete builder must override it
         * before an Api using that builder can create a client.
         */
        public Client buildClient(Context context, Looper looper, ClientConfig config, ApiOptions apiOptions, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener) {
            throw new UnsupportedOperationException("buildClient must be implemented");
        }

        @Deprecated
        public Client buildClientLegacy(Context context, Looper looper, ClientConfig config, ApiOptions apiOptions, ApiClient.ConnectionCallbacks callbacks, ApiClient.OnConnectionFailedListener failureListener) {
            // Forwards unchanged to buildClient, so overriding buildClient alone covers both entry
            // points.
            return buildClient(context, looper, config, apiOptions, callbacks, failureListener);
        }
    }

    public final static class ClientKey<C extends Client> extends ApiBase<C> {
    }

    public static interface ApiOptions {
        /**
         * Shared instance for APIs that take no options; the int argument of its constructor is
         * ignored.
         */
        NoOptions NO_OPTIONS = new NoOptions(0);

        public final static class NoOptions implements ApiOptions {

            public NoOptions() {
            }

            public NoOptions(int unused) {
            }
        }

        public static interface GoogleOptions extends ApiOptions {
            GoogleSignInAccount getGoogleSignInAccount();
        }

        public static interface AccountOptions extends ApiOptions {
            Account getAccount();
        }
    }

    public static interface Client {
        boolean isReady();

        Set<Scope> getScopes();

        void requestService(com.google.android.gms.common.internal.IAccountAccessor accountAccessor, Set<Scope> set);

        void addCallbacks(ClientCallbacks callbacks);

        void disconnect(String reason);

        boolean isConnected();

        int getVersion();

        boolean isConnecting();

        Feature[] getFeatures();

        String getName();

        void connect(BaseClient.ConnectCallbacks listener);

        String getMessage();

        void close();

        boolean isAvailable();
    }

    /**
     * Keeps only the name and builder; the key ties the builder's client type C to the
     * constructor's type check.
     */
    public <C extends Client> Api(String name, AbstractClientBuilder<C, O> clientBuilder, ClientKey<C> clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
    }
}
