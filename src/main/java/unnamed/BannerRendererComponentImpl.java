/*
 * Builds the rendering graph for one render request and returns its launcher. The constructor
 * merges the parent banner component's event listener and session providers into a token store and
 * a session state. It combines those with the config module's auth, config and device-name
 * providers into launch arguments. getRenderer returns the render task built from those arguments,
 * the request's handler and runnable, and the parent's app executor.
 */
package unnamed;

import java.util.Set;

final class BannerRendererComponentImpl implements RendererComponent {
    private final BannerComponentImpl parent;
    private final RenderRequest renderingArgs;
    private Provider<LogWriter> bindingInput;
    private Provider<HttpClient> bindingConfig;
    private Provider<Set<Holder<EventListener>>> rendererSignals;
    private Provider<TokenStore> rendererProvider;
    private Provider<Set<Holder<SessionListener>>> rendererSources;
    private Provider<SessionState> rendererSource;
    private Provider<String> rendererTag;
    private Provider<LaunchArgs> rendererState;
    private Provider<RenderHandler> rendererHandler;
    private Provider<Runnable> rendererRunnable;
    private Provider<RenderTask> rendererPresenter;

    BannerRendererComponentImpl(
        BannerComponentImpl bannerComponent,
        ConfigModule configModule,
        RenderRequest renderingArgs) {
        this.parent = bannerComponent;
        this.renderingArgs = renderingArgs;
        bindingInput = AuthProviders.create(configModule);
        bindingConfig = ConfigProviders.create(configModule);
        // Both merged sets draw on the parent's package-visible providers. The builder sizes (0,
        // 2) and (4, 3) match the single and collection providers added, so the parent must be
        // fully constructed before this runs.
        rendererSignals = SetFactory.builder(0, 2).addCollectionProvider(parent.eventListeners)
                .addCollectionProvider(parent.eventListenersB).build();
        rendererProvider = DoubleCheck
                .provider(TokenStoreFactory.create(rendererSignals));
        rendererSources =      SetFactory.builder(4, 3)
                .addProvider(parent.sessionHolder).addProvider(parent.sessionHolderB)
                .addProvider(parent.sessionHolderC).addCollectionProvider(parent.sessionSet)
                .addCollectionProvider(parent.sessionSetB).addCollectionProvider(parent.sessionSetC)
                .addProvider(parent.sessionHolderD).build();
        rendererSource =
                DoubleCheck.provider(SessionStateFactory.create(rendererSources));
        rendererTag = DeviceNameProviders.create(configModule);
        rendererState = LaunchArgsProviders
                .create(bindingInput, bindingConfig, rendererProvider, rendererSource, rendererTag);
        rendererHandler = new RenderHandlerFactory(renderingArgs);
        rendererRunnable =     new RenderRunnableFactory(renderingArgs);
        rendererPresenter = DoubleCheck
                .provider(new RenderTaskFactory(rendererState, rendererHandler,
                                rendererRunnable, parent.appComponent.executorProvider));
    }

    @Override
    public final Launcher getRenderer() {
        // A null render task from the provider fails here with this message instead of being
        // returned to the caller.
        return Preconditions
                .checkNotNull(rendererPresenter.get(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
