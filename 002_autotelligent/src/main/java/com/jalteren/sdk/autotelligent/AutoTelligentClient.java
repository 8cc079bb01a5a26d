package com.jalteren.sdk.autotelligent;

import android.content.Context;

import com.jalteren.sdk.autotelligent.predictions.PredictionsClient;
import com.jalteren.sdk.autotelligent.profile.IProfileProvider;
import com.jalteren.sdk.autotelligent.profile.ProfileProviderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AutoTelligent provides different ways for getting information about client's driving behavior.
 */
public class AutoTelligentClient {

    private static final Logger logger = LoggerFactory.getLogger(AutoTelligentClient.class);

    /**
     * Also passed as the tag when the Play Services location source is created.
     */
    public static final String TAG = "AutoTelligent";

    /**
     * Lock guarding lazy creation of the singleton client.
     */
    private static final Object syncRoot = new Object();
    private static AutoTelligentClient client;
    private static Context context;
    private static AutoTelligentConfiguration config;


    private final ProfileProviderFactory profileProviderFactory;
    private final PredictionsClient predictionStrategy;
    private final AutoTelligentController controller;

    /**
     * Callbacks interface for subscribing for AutoTelligentClient events.
     */
    public interface Callbacks {

        /**
         * Fired when connection with AutoTelligentClient is complete.
         */
        void onAutoTelligentClientConnected();

        /**
         * Fired when client disconnected.
         */
        void onAutoTelligentClientDisconnected();
    }

    /**
     * Initializes client.
     * Should be called only once, preferably in Application instance.
     *
     * @param context Application context.
     */
    public static final AutoTelligentClient initialize(Context context) {

        // Uses the default configuration, whose getters return fixed constants.
        return AutoTelligentClient.initialize(context, new AutoTelligentConfiguration());
    }

    /**
     * Initializes client.
     * Should be called only once, preferably in Application instance.
     *
     * @param context Application context.
     * @param config  Custom configuration for the client.
     */
    public static final AutoTelligentClient initialize(Context context,
                                                       AutoTelligentConfiguration config) {

        // The application context lives as long as the process, so this static field does not hold
        // on to an Activity. A null context fails here.
        AutoTelligentClient.context = context.getApplicationContext();
        // Must be set before connect, because the Play Services providers read getConfig() and
        // getContext() when they are created.
        AutoTelligentClient.config = config;

        // An existing client is returned unchanged, so calling initialize again only replaces
        // context and config.
        return AutoTelligentClient.getInstance();
    }

    /**
     * Gets client instance.
     *
     * @return Active client instance.
     */
    public static final AutoTelligentClient getInstance() {

        // The outer test skips locking once the client exists. The inner test stops two threads
        // that both saw null from each creating a client.
        if (client == null) {

            synchronized (syncRoot) {

                if (client == null) {

                    client = new AutoTelligentClient();
                }
            }
        }

        // A client is returned even if initialize was never called. Context and config then stay
        // null.
        return client;
    }

    /**
     * Gets client application context.
     *
     * @return Context.
     */
    public static final Context getContext() {

        return context;
    }

    /**
     * Gets client configuration.
     *
     * @return Configuration.
     */
    public static final AutoTelligentConfiguration getConfig() {

        return config;
    }

    /**
     * Initializes AutoTelligentClient.
     * Should be called only once during application life time, preferably in Application instance.
     *
     * AutoTelligentClient is a singleon. Call {@link AutoTelligentClient#initialize(Context)} or
     * {@link AutoTelligentClient#initialize(Context, AutoTelligentConfiguration)} to initializes
     * the SDK prior to calling getInstance() .
     */
    AutoTelligentClient() {
        this(new ProfileProviderFactory(),
            new PredictionsClient(),
            new AutoTelligentController());
    }

    /**
     * Initializes AutoTelligentClient.
     *
     * AutoTelligentClient is a singleton. Use {@link AutoTelligentClient#getInstance()} to get client.
     *
     * Should be called only once during application life time, preferably in Application instance.
     *
     * @param profileProviderFactory    Factory using for profile requests.
     * @param predictionStrategy        Strategy using for predictions calculation.
     * @param controller Active device behavioral state controller.
     */
    AutoTelligentClient(ProfileProviderFactory profileProviderFactory,
                        PredictionsClient predictionStrategy,
                        AutoTelligentController controller) {

        this.profileProviderFactory = profileProviderFactory;
        this.predictionStrategy = predictionStrategy;
        this.controller = controller;

        logger.trace("New instance created.");
    }

    /**
     * Get client profile.
     * @param listener Callback to receive client profile.
     */
    public void getProfile(final IProfileProvider.ProfileLoadedListener listener) {

        // The factory is asked for its default provider on every call, and the result goes to the
        // listener.
        IProfileProvider profileProvider = this.profileProviderFactory.getDefault();
        profileProvider.getProfile(listener);
    }

    /**
     * Gets predictions client.
     *
     * @return Predictions client.
     */
    public PredictionsClient getPredictions() {

        return this.predictionStrategy;
    }

    /**
     * Connects client to the service.
     */
    public void connect(final Callbacks listener) {

        logger.trace("Connection started.");

        // The controller calls onConnected synchronously after subscribing, so the listener fires
        // before connect returns.
        controller.initialize(new ConnectionCallbacks() {

            @Override
            public void onDisconnected() {}

            @Override
            public void onConnected() {

                logger.trace("Connection complete.");

                if (listener != null) {

                    logger.trace("Notifying listeners.");
                    listener.onAutoTelligentClientConnected();
                }
            }
        });
    }

    /**
     * Disconnects client from AutoTelligent service.
     */
    public void disconnect(final Callbacks listener) {

        logger.trace("Disconnection started.");

        // The listener is notified only when the upload controller reports its shutdown complete.
        controller.shutDown(new ConnectionCallbacks() {

            @Override
            public void onConnected() {}

            @Override
            public void onDisconnected() {

                logger.trace("Disconnect complete.");

                if (listener != null) {

                    logger.trace("Notifying listeners.");
                    listener.onAutoTelligentClientDisconnected();
                }
            }
        });
    }
}
