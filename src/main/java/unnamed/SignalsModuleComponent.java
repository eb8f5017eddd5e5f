/*
 * Wires the providers for credentials, authentication, request queuing, events, telemetry and
 * session handling under an AdRendererComponent parent. The constructor builds them all once, and
 * the getter methods expose them. Most multibound sets join the parent's holder contributions with
 * one made here, often from the shared workerFactoryProvider. The object built from each set is
 * wrapped in DoubleCheck, so it is created once per component. SessionManager and its five
 * handlers need each other, so the handlers receive a DelegateFactory whose target is attached
 * only at the end of the constructor, and it must not be resolved before then.
 * createRequestContext bundles cached objects with the parent's state source into a new
 * SessionState on each call.
 */
package unnamed;

import java.util.Set;

final class SignalsModuleComponent extends BaseComponent {

    /**
     * Parent that supplies the shared clock, executor, context, logger and environment providers,
     * plus the parent-side contributions to each multibound set; its appComponent supplies runtime
     * and settings.
     */
    private final AdRendererComponent parentComponent;

    /**
     * One CacheRegistry per component, passed directly into ObserverProviders, so all observers
     * built through observerProvider share it.
     */
    private final CacheRegistry lock = new CacheRegistry();

    private Provider<Set<Holder<EventSubscriber>>> subscriberHoldersProvider;

    private Provider<EventSubscriberSet> subscriberSetProvider;

    private Provider<LogWriter> signalsProvider;

    private Provider<HttpClient> cacheProvider;

    /**
     * Cached TokenStore from which the credential-store, credential-source, action-handler and
     * finisher holders are all built, so those four contributions share one instance.
     */
    private Provider<TokenStore> workerFactoryProvider;

    private Provider<Holder<CredentialStore>> cacheStoreProvider;

    private Provider<Set<Holder<CredentialStore>>> dependencySetProvider;

    private Provider<AuthClient> configProvider;

    private Provider<Holder<CredentialSource>> fetchProvider;

    private Provider<Set<Holder<CredentialSource>>> fetchSetProvider;

    private Provider<CredentialSourceSet> credentialSourceSetProvider;

    private Provider<Holder<ActionHandler>> interceptorProvider;

    private Provider<Set<Holder<ActionHandler>>> interceptorSetProvider;

    private Provider<RequestQueue> dispatcherProvider;

    private Provider<Theme> themeProvider;

    private Provider<Holder<ScannerHolder>> scannerHolderProvider;

    private Provider<Set<Holder<ScannerHolder>>> dispatcherSetHolder;

    private Provider<DeviceInfo> dispatcherFactoryProvider;

    private Provider<Holder<Finisher>> converterProvider;

    private Provider<Set<Holder<Finisher>>> converterSetProvider;

    private Provider<Converter> converterFactoryProvider;

    private Provider<Telemetry> listenerProvider;

    private Provider<Holder<Observer>> observerProvider;

    private Provider<Set<Holder<Observer>>> observerSetProvider;

    private Provider<Cache> handlerProvider;

    private Provider<SessionInfo> sessionInfoProvider;

    private Provider<SessionTracker> sessionTrackerProvider;

    private Provider<Holder<AppEvents.Listener>> appEventListenerProvider;

    private Provider<Set<Holder<AppEvents.Listener>>> appEventListenerSetProvider;

    private Provider<AppEventListenerSet> appEventsProvider;

    /**
     * String drawn from the ConfigModule. The request builder and the load, show and click
     * handlers read it; the close and resume handlers do without it.
     */
    private Provider<String> configStringProvider;

    private Provider<RequestBuilder> requestBuilderProvider;

    private Provider<EventReporter> eventReporterProvider;

    private Provider<EventRecorder> eventRecorderProvider;

    private Provider<EventDispatcher> eventDispatcherProvider;

    private Provider<EventCoordinator> eventCoordinatorProvider;

    private Provider<CoordinatorBinding> coordinatorBindingProvider;

    private Provider<ClientState> clientStateProvider;

    private Provider<EventFilter> eventFilterProvider;

    private Provider<SessionMetrics> sessionMetricsProvider;

    private Provider<MetricsRecorder> metricsRecorderProvider;

    private Provider<SessionController> sessionControllerProvider;

    /**
     * Declared as a plain Provider but holds the DelegateFactory created in the constructor, whose
     * target is set at the constructor's end.
     */
    private Provider<SessionManager> sessionManagerProvider;

    private Provider<LoadHandler> loadHandlerProvider;

    private Provider<ShowHandler> showHandlerProvider;

    private Provider<ClickHandler> clickHandlerProvider;

    private Provider<CloseHandler> closeHandlerProvider;

    private Provider<ResumeHandler> resumeHandlerProvider;

    private Provider<SessionEnvironment> sessionEnvironmentProvider;

    SignalsModuleComponent(
            AdRendererComponent adRendererComponent,
            ConfigModule module,
            SessionModule sessionModule,
            EventModule eventModule) {
        // The parent must be stored first, since most sets below draw contributions from its
        // provider fields.
        this.parentComponent = adRendererComponent;
        // Set providers combine the parent's contributions with this component's own.
        this.subscriberHoldersProvider = SetFactory.<Holder<EventSubscriber>>builder(0, 2)
                .addCollectionProvider(this.parentComponent.defaultSubscribersProvider)
                .addCollectionProvider(this.parentComponent.extraSubscribersProvider)
                .build();
        // Cached, so the EventSubscriberSet is built once from both parent subscriber collections
        // and getEventSubscriberSet returns that instance each time.
        this.subscriberSetProvider = DoubleCheck.provider(
                EventSubscriberSetFactory.create(this.subscriberHoldersProvider)
        );
        this.signalsProvider = AuthProviders.provide(module);
        this.cacheProvider = ConfigProviders.provide(module);
        // Needs signalsProvider and cacheProvider, which are assigned just above from the
        // ConfigModule. The cached store is then reused by four holder providers below.
        this.workerFactoryProvider = DoubleCheck.provider(
                SocketProvider.create(this.signalsProvider, this.cacheProvider, this.parentComponent.environmentProvider)
        );
        this.cacheStoreProvider = CredentialSourceProviders.provide(
                this.workerFactoryProvider,
                EmptyProviders.empty()
        );
        // The counts in builder(2, 2) give two single providers and two collection providers,
        // matching the four adds below: a parent holder, two parent holder sets and this
        // component's cacheStoreProvider.
        this.dependencySetProvider = SetFactory.<Holder<CredentialStore>>builder(2, 2)
                .addProvider(this.parentComponent.credentialStoreHolderProvider)
                .addCollectionProvider(this.parentComponent.credentialStoreHoldersProvider)
                .addCollectionProvider(this.parentComponent.extraCredentialStoreHoldersProvider)
                .addProvider(this.cacheStoreProvider)
                .build();
        // Cached AuthClient over the combined credential stores. listenerProvider below depends on
        // it, so this must be assigned first.
        this.configProvider = DoubleCheck.provider(
                ConfigId.create(this.dependencySetProvider)
        );
        this.fetchProvider = TaskProviders.provide(
                this.workerFactoryProvider,
                EmptyProviders.empty()
        );
        // Three single providers (two parent holders and fetchProvider) and two parent
        // collections, matching builder(3, 2).
        this.fetchSetProvider = SetFactory.<Holder<CredentialSource>>builder(3, 2)
                .addProvider(this.parentComponent.credentialSourceHolderProvider)
                .addProvider(this.parentComponent.extraCredentialSourceHolderProvider)
                .addCollectionProvider(this.parentComponent.credentialSourceHoldersProvider)
                .addCollectionProvider(this.parentComponent.extraCredentialSourceHoldersProvider)
                .addProvider(this.fetchProvider)
                .build();
        this.credentialSourceSetProvider = DoubleCheck.provider(
                CredentialSourceSetFactory.create(this.fetchSetProvider)
        );
        this.interceptorProvider = PluginProviders.provide(
                this.workerFactoryProvider,
                EmptyProviders.empty()
        );
        this.interceptorSetProvider = SetFactory.<Holder<ActionHandler>>builder(3, 2)
                .addProvider(this.parentComponent.actionHandlerHolderProvider)
                .addProvider(this.parentComponent.extraActionHandlerHolderProvider)
                .addCollectionProvider(this.parentComponent.actionHandlerHoldersProvider)
                .addCollectionProvider(this.parentComponent.extraActionHandlerHoldersProvider)
                .addProvider(this.interceptorProvider)
                .build();
        // Cached RequestQueue built from the combined action-handler holders. It is shared by
        // getRequestQueue, createRequestContext and the event coordinator.
        this.dispatcherProvider = DoubleCheck.provider(
                RequestQueueFactory.create(this.interceptorSetProvider)
        );
        // Cached Theme built from the config-based HTTP client and the parent's environment; it is
        // the sole input of this component's scanner holder.
        this.themeProvider = DoubleCheck.provider(
                ThemeProviders.provide(
                        this.cacheProvider,
                        this.parentComponent.environmentProvider
                )
        );
        this.scannerHolderProvider = ScannerHolderProviders.provide(
                this.themeProvider,
                EmptyProviders.empty()
        );
        this.dispatcherSetHolder = SetFactory.<Holder<ScannerHolder>>builder(1, 1)
                .addCollectionProvider(this.parentComponent.scannerHoldersProvider)
                .addProvider(this.scannerHolderProvider)
                .build();
        // Cached DeviceInfo over the parent's scanner holders plus the theme-based one;
        // getFetchConfig returns it.
        this.dispatcherFactoryProvider = DoubleCheck.provider(
                DeviceInfoFactory.create(this.dispatcherSetHolder)
        );
        this.converterProvider = FinisherProviders.provide(
                this.workerFactoryProvider,
                EmptyProviders.empty()
        );
        // In builder(5, 3), the four single parent finisher holders plus converterProvider make
        // five, and the three parent holder sets make three.
        this.converterSetProvider = SetFactory.<Holder<Finisher>>builder(5, 3)
                .addProvider(this.parentComponent.finisherHolderProvider)
                .addProvider(this.parentComponent.secondFinisherHolderProvider)
                .addProvider(this.parentComponent.thirdFinisherHolderProvider)
                .addCollectionProvider(this.parentComponent.finisherHoldersProvider)
                .addCollectionProvider(this.parentComponent.secondFinisherHoldersProvider)
                .addCollectionProvider(this.parentComponent.thirdFinisherHoldersProvider)
                .addProvider(this.parentComponent.lastFinisherHolderProvider)
                .addProvider(this.converterProvider)
                .build();
        this.converterFactoryProvider = DoubleCheck.provider(
                ActionProviders.provide(this.converterSetProvider)
        );
        // Telemetry is cached and fed by configProvider; the observer holder wraps it together
        // with this component's lock.
        this.listenerProvider = DoubleCheck.provider(
                TelemetryProviders.provide(this.configProvider)
        );
        this.observerProvider = ObserverProviders.provide(
                this.lock,
                this.listenerProvider
        );
        this.observerSetProvider = SetFactory.<Holder<Observer>>builder(1, 1)
                .addCollectionProvider(this.parentComponent.observerHoldersProvider)
                .addProvider(this.observerProvider)
                .build();
        this.handlerProvider = DoubleCheck.provider(
                CacheProviders.provide(this.observerSetProvider)
        );
        // Session info from the SessionModule feeds the tracker, metrics, controller, handlers and
        // manager below, so it is assigned before any of them.
        this.sessionInfoProvider = SessionInfoProviders.provide(sessionModule);
        this.sessionTrackerProvider = new SessionTrackerFactory(this.sessionInfoProvider);
        // App-event listener built from the EventModule, the session tracker and the parent app
        // component's runtime; the set below joins it with the parent's listener holders.
        this.appEventListenerProvider = new AppEventListenerFactory(
                eventModule,
                this.sessionTrackerProvider,
                this.parentComponent.appComponent.runtimeProvider
        );
        this.appEventListenerSetProvider = SetFactory.<Holder<AppEvents.Listener>>builder(1, 1)
                .addCollectionProvider(this.parentComponent.appEventListenerHoldersProvider)
                .addProvider(this.appEventListenerProvider)
                .build();
        this.appEventsProvider = DoubleCheck.provider(
                AppEventListenerSetFactory.create(this.appEventListenerSetProvider)
        );
        this.configStringProvider = ConfigStringProviders.provide(module);
        // Request builder over the config-based providers, the cached subscriber set and the
        // cached finisher-based Converter. All five inputs are assigned above, and the session
        // manager is its consumer.
        this.requestBuilderProvider = RequestBuilderFactory.create(
                this.signalsProvider,
                this.cacheProvider,
                this.subscriberSetProvider,
                this.converterFactoryProvider,
                this.configStringProvider
        );
        // These three EventModule-backed providers combine with the request queue, credential
        // sources, parent clock, HTTP client, settings and context to make up the cached event
        // coordinator.
        this.eventReporterProvider = new EventReporterProvider(eventModule);
        this.eventRecorderProvider = new EventRecorderProvider(eventModule);
        this.eventDispatcherProvider = new EventDispatcherProvider(eventModule);
        this.eventCoordinatorProvider = DoubleCheck.provider(
                new EventCoordinatorFactory(
                        this.eventReporterProvider,
                        this.eventRecorderProvider,
                        this.eventDispatcherProvider,
                        this.dispatcherProvider,
                        this.credentialSourceSetProvider,
                        this.parentComponent.clockProvider,
                        this.cacheProvider,
                        this.parentComponent.appComponent.settingsProvider,
                        this.parentComponent.contextProvider
                )
        );
        // Binding of the cached coordinator through the EventModule; it is handed to the session
        // manager rather than read by any getter.
        this.coordinatorBindingProvider = new CoordinatorBindingFactory(eventModule, this.eventCoordinatorProvider);
        this.clientStateProvider = DoubleCheck.provider(new ClientStateFactory(this.cacheProvider));
        this.eventFilterProvider = new EventFilterProvider(eventModule);
        this.sessionMetricsProvider = SessionMetricsFactory.create(this.sessionInfoProvider);
        this.metricsRecorderProvider = DoubleCheck.provider(
                MetricsRecorderFactory.create(this.sessionMetricsProvider)
        );
        // Controller built from the parent's clock, preferences, context and runtime, plus the
        // cached client state, session info, event filter and metrics recorder; both the resume
        // handler and the session manager take it.
        this.sessionControllerProvider = SessionControllerFactory.create(
                this.parentComponent.clockProvider,
                this.parentComponent.preferencesProvider,
                this.parentComponent.contextProvider,
                this.clientStateProvider,
                this.sessionInfoProvider,
                this.eventFilterProvider,
                this.parentComponent.appComponent.runtimeProvider,
                EmptyProviders.empty(),
                this.metricsRecorderProvider
        );
        // The session manager is needed by providers it depends on, so it is bound through a delegate.
        this.sessionManagerProvider = new DelegateFactory<>();
        // The handlers receive the delegate rather than a finished manager. This lets them be
        // created before the manager's own factory, which in turn takes all five handlers.
        this.loadHandlerProvider = DoubleCheck.provider(
                LoadHandlerFactory.create(this.configStringProvider, this.sessionManagerProvider, this.sessionInfoProvider)
        );
        this.showHandlerProvider = DoubleCheck.provider(
                ShowHandlerFactory.create(this.configStringProvider, this.sessionManagerProvider, this.sessionInfoProvider)
        );
        this.clickHandlerProvider = DoubleCheck.provider(
                ClickHandlerFactory.create(this.configStringProvider, this.sessionManagerProvider, this.sessionInfoProvider)
        );
        this.closeHandlerProvider = DoubleCheck.provider(
                CloseHandlerFactory.create(this.sessionManagerProvider, this.sessionInfoProvider)
        );
        this.resumeHandlerProvider = DoubleCheck.provider(
                ResumeHandlerFactory.create(
                        this.parentComponent.executorProvider,
                        this.sessionInfoProvider,
                        this.sessionControllerProvider,
                        this.sessionManagerProvider
                )
        );
        // Session environment built from the SessionModule and the parent's executor and context;
        // it is the last of the manager's inputs built in this component.
        this.sessionEnvironmentProvider = SessionEnvironmentProviders.provide(
                sessionModule,
                this.parentComponent.executorProvider,
                this.parentComponent.contextProvider
        );
        // Set only after each provider that SessionManagerFactory takes has been assigned, since
        // each is captured as it stands now. DoubleCheck then makes the manager one instance per
        // component, reached both by getSessionManager and by the handlers through the delegate.
        DelegateFactory.setDelegate(
                this.sessionManagerProvider,
                DoubleCheck.provider(
                        SessionManagerFactory.create(
                                this.requestBuilderProvider,
                                this.parentComponent.appComponent.runtimeProvider,
                                this.sessionInfoProvider,
                                this.coordinatorBindingProvider,
                                this.sessionControllerProvider,
                                this.clientStateProvider,
                                this.parentComponent.loggerProvider,
                                this.loadHandlerProvider,
                                this.showHandlerProvider,
                                this.clickHandlerProvider,
                                this.closeHandlerProvider,
                                this.resumeHandlerProvider,
                                this.sessionEnvironmentProvider,
                                this.parentComponent.timerProvider,
                                this.parentComponent.appComponent.settingsProvider,
                                this.parentComponent.executorProvider,
                                this.metricsRecorderProvider
                        )
                )
        );
    }

    /**
     * Each getter below returns the one cached instance held by its DoubleCheck-wrapped provider.
     */
    @Override
    public final EventSubscriberSet getEventSubscriberSet() {
        return subscriberSetProvider.get();
    }

    @Override
    public final AuthClient getAuthClient() {
        return configProvider.get();
    }

    @Override
    public final CredentialSourceSet getCredentialSourceSet() {
        return credentialSourceSetProvider.get();
    }

    @Override
    public final RequestQueue getRequestQueue() {
        return dispatcherProvider.get();
    }

    @Override
    public final DeviceInfo getFetchConfig() {
        return dispatcherFactoryProvider.get();
    }

    /**
     * Builds a new SessionState on each call. Six of its seven parts come from DoubleCheck-wrapped
     * providers here and so are the same objects every time; the state source comes from the
     * parent.
     */
    @Override
    public final SessionState createRequestContext() {
        return new SessionState(
                this.credentialSourceSetProvider.get(),
                this.dispatcherProvider.get(),
                this.configProvider.get(),
                this.converterFactoryProvider.get(),
                this.parentComponent.stateSourceProvider.get(),
                this.handlerProvider.get(),
                this.appEventsProvider.get()
                );
    }

    /**
     * Resolves through the delegate, so it returns the manager attached at the end of the
     * constructor.
     */
    @Override
    public final SessionManager getSessionManager() {
        return sessionManagerProvider.get();
    }

}
