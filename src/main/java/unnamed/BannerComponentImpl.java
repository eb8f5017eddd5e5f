/*
 * Wires the object graph for one banner ad component and hands out what a banner load needs. The
 * private constructor assigns the provider fields in dependency order, from the AppComponent's
 * shared providers and the modules passed in. getBannerPresenter then assembles a new banner
 * loader from those providers on each call. getRenderingConfig returns the load event emitter and
 * getBannerState returns the renderer selector. newBannerSubcomponent and newRendererSubcomponent
 * create child components that receive this instance. The renderer component reads its
 * package-visible provider fields to merge listeners.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

final class BannerComponentImpl extends BannerComponent {
    /**
     * Parent graph whose shared providers (executors, web view factory, version info and config
     * providers) are passed straight into factories here and in getBannerPresenter. Child
     * components reach the app executor through this field.
     */
    final AppComponent appComponent;
    /**
     * These module references are kept as fields because getBannerPresenter and the helper methods
     * pass them to factory provide calls after construction. Constructor-only modules such as
     * uiModule and adStateModule are not stored.
     */
    private final BindingsModule bindings;
    private final SessionModule sessionModule;
    final SettingsModule settings;
    private final StoreModule storeModule;
    /**
     * Null whenever the delegating constructor is used. It is passed as is as the last argument of
     * BannerLoaderFactory.provide.
     */
    private final LogWriter logWriter;
    /**
     * Package-visible like config, so other classes in the package can read it. Inside this class
     * only the constructor passes the cache module to factories, and it feeds most of the Cached*
     * listener sets.
     */
    final CacheModule cache;
    final FeatureConfig config;
    /**
     * Context taken from the settings store. Most signal factories take this one, while
     * packageContext, derived from it and the settings module, feeds the renderers, package info
     * and cookie handling.
     */
    Provider<Context> appContext;
    private Provider<String> keyProvider;
    private Provider<SettingsStore> storeProvider;
    private Provider<Preferences> prefsProvider;
    private Provider<StorageInfo> storageInfoProvider;
    /**
     * First member of signalHolderSet, built from the primary signal module and the storage info.
     */
    private Provider<Holder<LoadListener>> primaryHolders;
    private Provider<String> versionProvider;
    private Provider<String> nonceProvider;
    private Provider<SignalBundle> signalsProvider;
    private Provider<SignalHandler> handlerProvider;
    /**
     * Despite its name this provides the SignalReporter. Six holder factories use it, one per
     * listener kind: load, impression, app event, task runner, action handler and session.
     */
    private Provider<SignalReporter> renderersProvider;
    private Provider<Holder<LoadListener>> adRequestsProvider;
    private Provider<AdFormatInfo> adFormatProvider;
    private Provider<AdSizeInfo> adSizeProvider;
    private Provider<Holder<LoadListener>> adSizeHolders;
    private Provider<SessionTracker> sessionsProvider;
    /**
     * Session-module load listeners; together with the cache-module set below, it enters
     * signalHolderSet as a collection rather than as a single element.
     */
    private Provider<Set<Holder<LoadListener>>> signalHolders;
    private Provider<Set<Holder<LoadListener>>> signalSets;
    private Provider<SignalChannel> signalsProviderA;
    private Provider<SignalChannel> rendererProviderB;
    /**
     * Maps each of the two ChannelType keys to its own channel provider. ChannelRegistryFactory
     * pairs this map with the signal bundle.
     */
    private Provider<Map<ChannelType, SignalChannel>> rendererMap;
    private Provider<ChannelRegistry> rendererRegistry;
    private Provider<Set<Holder<RequestListener>>> sessionHolders;
    /**
     * Raw-typed set provider holding the single FormatHintFactory element. Only
     * FormatListenerFactory receives it.
     */
    @SuppressWarnings("rawtypes")
    private Provider signalSetFactory;
    private Provider<FormatListener> listenerProvider;
    private Provider<Holder<RequestListener>> listenerHolders;
    private Provider<Set<Holder<RequestListener>>> listenerSets;
    private Provider<TaskScheduler> schedulerProvider;
    private Provider<TaskQueue> schedulerSource;
    private Provider<Holder<RequestListener>> schedulerHolders;
    private Provider<Set<Holder<RequestListener>>> allSignals;
    @SuppressWarnings("rawtypes")
    private Provider allSignalsSet;
    /**
     * Request monitor used by the token and request-param futures, the bundle future, the RTB,
     * third-party and custom renderers, and twice by getBannerPresenter.
     */
    private Provider<RequestMonitor> signalRequestsProvider;
    /**
     * Provides an AdTimer from the settings module. getBannerPresenter does not go through this
     * provider; it calls TimerProviders.provide(settings) directly in three places.
     */
    Provider<AdTimer> appExecutor;
    private Provider<ViewGroup> viewGroupProvider;
    private Provider<LayoutInspector> adLoaderProvider;
    private Provider<SignalSource<LayoutSignal>> adLoadersProvider;
    private Provider<PrefsCache> prefsHolders;
    private Provider<RequestClock> clockHolders;
    private Provider<String> adUnitIdProvider;
    private Provider<AdCacheInfo> adCacheProvider;
    private Provider<AdStorageInfo> adStorageProvider;
    private Provider<RefreshInfo> adRefreshProvider;
    private Provider<Set<String>> keywordsProvider;
    private Provider<KeywordInfo> adRequestsSetProvider;
    /**
     * Package-visible so other classes in the package can read it. It is built from the settings
     * module and appContext.
     */
    Provider<Context> packageContext;
    private Provider<PackageSignal> packageProvider;
    @SuppressWarnings("rawtypes")
    private Provider hintsProvider;
    private Provider<Bundle> bundleProvider;
    private Provider<ExtrasSignal> deviceInfoProvider;
    private Provider<ConnectivitySignal> connectivityProvider;
    private Provider<ApplicationInfo> applicationInfoProvider;
    private Provider<PackageInfo> packageInfoProvider;
    private Provider<AppVersionSignal> deviceInfoSupplier;
    private Provider<ClockSignal> clockSupplier;
    private Provider<PrivacySignal> privacyProvider;
    private Provider<TimerSignal> timerSignalProvider;
    private Provider<ContextSignal> contextSignalProvider;
    /**
     * Package-visible. Inside this class it feeds the token future and the web view creator.
     */
    Provider<CookieStore> cookieStore;
    private Provider<PendingValue<String>> tokenProvider;
    private Provider<TokenSignal> tokenSignalProvider;
    private Provider<VersionSignal> versionSignalProvider;
    private Provider<NetworkSignal> networkSignalProvider;
    private Provider<MemorySignal> memorySignalProvider;
    private Provider<LocaleSignal> localeSignalProvider;
    private Provider<BatterySignal> batterySignalProvider;
    private Provider<BrowserSignal> browserSignalProvider;
    private Provider<StorageSignal> storageSignalProvider;
    private Provider<RequestSettings> requestSettingsProvider;
    private Provider<DeviceSignal> deviceSignalProvider;
    private Provider<ScreenSignal> screenSignalProvider;
    private Provider<Set<SignalSource<? extends Signal<Bundle>>>> loaderSet;
    private Provider<SignalCollector<Bundle>> loaderProvider;
    private Provider<PendingValue<Bundle>> bundleTokens;
    private Provider<ReportStore> reportStoreProvider;
    private Provider<ReportUploader> reportUploaderProvider;
    private Provider<ReportScheduler> reportSchedulerProvider;
    private Provider<ReportManager> reportManagerProvider;
    private Provider<Holder<LoadListener>> signalHolderProvider;
    private Provider<Set<Holder<LoadListener>>> signalHolderSet;
    private Provider<LoadEventEmitter> presenterProvider;
    private Provider<Holder<ImpressionListener>> adRequestHolder;
    private Provider<KeyValueStore> keyStoreProvider;
    private Provider<AdState> adStateProvider;
    private Provider<Holder<ImpressionListener>> adStateImpressionHolder;
    private Provider<Holder<ImpressionListener>> adSizeImpressionHolder;
    private Provider impressionPingerProvider;
    private Provider<Holder<ImpressionListener>> pingerImpressionHolder;
    private Provider<LatencyReporter> latencyReporterProvider;
    private Provider<PendingValue<String>> tokenSource;
    private Provider<PendingValue<RequestParams>> requestParamsSource;
    private Provider<ContentUrlOptOutHandler> contentUrlOptOutProvider;
    private Provider<AdLoadTimeout> adLoadTimeoutProvider;
    private Provider<LoadSettings> loadSettingsProvider;
    /**
     * Package-visible. It is built from ad unit id, load timeout, load settings, package context
     * and app config providers.
     */
    Provider<AdRequestBuilder> adRequestFactory;
    /**
     * Hands this component itself, as a dependency, to the renderer host, web view, delayed,
     * adapter loader and custom renderer factories.
     */
    private Provider<BannerComponent> componentProvider;
    private Provider<RendererHost> rendererHostProvider;
    private Provider<RtbConfig> rtbConfigProvider;
    private Provider<AdRenderer<Launcher>> rtbRenderer;
    Provider<RenderCallback> renderCallbackProvider;
    private Provider<AdWebViewCreator> webViewCreatorProvider;
    private Provider<ResponseTransformer<HttpClient, JsonResponse>> responseTransformerProvider;
    private Provider<WebViewRenderer> webViewRendererProvider;
    private Provider<DelayedRenderer> delayedRendererProvider;
    private Provider<AdRenderer<Launcher>> firstPartyRenderer;
    private Provider<Boolean> enabledProvider;
    private Provider<SettingsModule.Token> settingsTokenProvider;
    private Provider<CustomRendererModule> customRendererModuleProvider;
    private Provider<CacheModule> cacheProvider;
    private Provider<FeatureConfig> configProvider;
    private Provider<RecursiveRenderer> recursiveRenderer;
    private Provider<AdapterLoader> adapterLoaderProvider;
    private Provider<ThirdPartyRenderer<Launcher, MediationAdapter, AdapterListener>> thirdPartyRenderer;
    private Provider<AdRenderer<Launcher>> recursiveSwitcher;
    private Provider<CustomRenderDelegate> customRenderDelegateProvider;
    private Provider<CustomRenderer> customRenderer;
    private Provider<Map<String, AdRenderer<Launcher>>> rendererMapProvider;
    private Provider<RendererSelector<Launcher>> rendererSelectorProvider;
    private Provider<Holder<Object>> objectHolder;
    private Provider<Set<Holder<Object>>> objectHolders;
    private Provider<AppEventDispatcher> appEventDispatcherProvider;
    Provider<Set<Holder<EventListener>>> eventListeners;
    Provider<Set<Holder<EventListener>>> eventListenersB;
    Provider<Holder<CredentialSource>> credentialSourceHolder;
    Provider<Set<Holder<CredentialSource>>> credentialSources;
    Provider<Set<Holder<CredentialSource>>> credentialSourcesB;
    Provider<Holder<TaskRunner>> taskRunnerHolder;
    Provider<Holder<TaskRunner>> taskRunnerHolderB;
    Provider<Set<Holder<TaskRunner>>> taskRunners;
    Provider<Set<Holder<TaskRunner>>> taskRunnersB;
    Provider<Holder<ActionHandler>> actionHandlerHolder;
    Provider<Holder<ActionHandler>> actionHandlerHolderB;
    Provider<Set<Holder<ActionHandler>>> actionHandlers;
    Provider<Set<Holder<ActionHandler>>> actionHandlersB;
    Provider<Set<Holder<DeviceProbe>>> deviceProbes;
    Provider<Holder<SessionListener>> sessionHolder;
    Provider<Holder<SessionListener>> sessionHolderB;
    Provider<Holder<SessionListener>> sessionHolderC;
    Provider<Holder<SessionListener>> sessionHolderD;
    Provider<Set<Holder<Interceptor>>> interceptors;
    private Provider<Set<Holder<StateListener>>> stateListeners;
    private Provider<Set<Holder<StateListener>>> stateListenersB;
    private Provider<Set<Holder<StateListener>>> allStateListeners;
    Provider<RouterSettings> routerSettings;
    Provider<Set<Holder<Observer>>> observers;
    Provider<Set<Holder<Lexicon.Token>>> tokens;
    Provider<FeatureState> featureStateProvider;
    Provider<Set<Holder<SessionListener>>> sessionSet;
    Provider<Set<Holder<SessionListener>>> sessionSetB;
    Provider<Set<Holder<SessionListener>>> sessionSetC;
    Provider<FeatureReporter> featureReporterProvider;
    private Provider<Set<Holder<PauseListener>>> pauseListeners;
    private Provider<Set<Holder<PauseListener>>> allPauseListeners;
    Provider<PauseDispatcher> pauseDispatcherProvider;
    Provider<Set<Holder<ModuleBinding>>> moduleBindings;
    /**
     * Package-visible and, like the other Cached* sets, derived only from the cache module.
     */
    Provider<Set<Holder<Extension>>> extensions;

    /**
     * Builds a KeyValueStore from the current settings store through the factory's provide call.
     * getBannerPresenter calls this twice, once for the store-setting handler and once for the
     * vertical opt-out handler, so each handler gets the result of its own call. keyStoreProvider
     * wraps the same factory in provider form for the constructor's bindings.
     */
    private final KeyValueStore buildSettingsStore() {
        return KeyValueStoreFactory.provide(this.storeModule, storeProvider.get());
    }

    /**
     * Resolves the session-module listener set on each call, from the session tracker's current
     * value, through the same factory whose provider form fills sessionSet.
     */
    final Set<Holder<SessionListener>> getSignalProviders() {
        return SessionListenersFactory.provide(this.sessionModule, this.sessionsProvider.get(), EmptyProviders.provide());
    }

    /**
     * Returns the LoadEventEmitter built from signalHolderSet and the cache module.
     * getBannerPresenter passes the same provider's value into the render task, and the delayed
     * renderer receives this provider too.
     */
    @Override
    public final LoadEventEmitter getRenderingConfig() {
        return this.presenterProvider.get();
    }

    /**
     * Assembles a new banner loader on every call. The ImpressionDispatcher, LatencyTracker,
     * AdRequestTask, SettingsMessageHandler and each of its five handlers are created with new
     * here. The monitor, task scheduler, emitter, selector, app event dispatcher and
     * request-params provider come from the constructor.
     */
    @Override
    public final BannerLoader<Launcher> getBannerPresenter() {
        // Arguments in order: the signal pipeline, the ad request task, the request-params
        // provider itself rather than a resolved value, a timer, the request monitor, the message
        // handler keyed by five string names, the render task, the app event dispatcher and the
        // log writer. The pipeline's dispatcher set is sized for exactly the six impression
        // holders added. Two of those, clock and session, are made here through provide calls
        // rather than through field providers.
        return BannerLoaderFactory.provide(
            SignalPipelineFactory.provide(
                new ImpressionDispatcher(
                    ((SetBuilder) ((SetBuilder) ((SetBuilder) ((SetBuilder) ((SetBuilder) ((SetBuilder) SetBuilderFactory.withExpectedSize(6)
                            .add(ClockImpressionHolderFactory.provide(this.bindings, clockHolders.get())))
                            .add((Holder<ImpressionListener>) adRequestHolder.get()))
                            .add((Holder<ImpressionListener>) this.adStateImpressionHolder.get()))
                            .add((Holder<ImpressionListener>) this.adSizeImpressionHolder.get()))
                            .add(SessionImpressionHolderFactory.provide(this.sessionModule, this.sessionsProvider.get(), EmptyProviders.provide())))
                            .add((Holder<ImpressionListener>) this.pingerImpressionHolder.get()))
                            .build()),
                TimerProviders.provide(this.settings),
                new LatencyTracker(SystemClockFactory.provide(), EmptyProviders.provide(), PackageNameFactory.provide(packageContext.get()), DoubleCheck.lazy(this.latencyReporterProvider)),
                EmptyProviders.provide(),
                (ScheduledExecutorService) this.appComponent.scheduledExecutorProvider.get(),
                this.schedulerProvider.get()),
            new AdRequestTask(
                StoreContextFactory.provide(this.storeModule, this.storeProvider.get()),
                ContextProviders.provide(this.appComponent.parentComponent),
                TimerProviders.provide(this.settings),
                EmptyProviders.provide()),
            this.requestParamsSource,
            TimerProviders.provide(this.settings),
            this.signalRequestsProvider.get(),
            new SettingsMessageHandler(
                MapBuilders.of(
                    "setCookie",
                    new SetCookieHandler(this.packageContext.get()),
                    "setRenderInBrowser",
                    new RenderInBrowserHandler((BrowserSettings) this.appComponent.browserSettingsProvider.get()),
                    "storeSetting",
                    new StoreSettingHandler(this.buildSettingsStore()),
                    "contentUrlOptedOutSetting",
                    this.contentUrlOptOutProvider.get(),
                    "contentVerticalOptedOutSetting",
                    new VerticalOptOutHandler(this.buildSettingsStore()))),
            AdRenderTaskFactory.provide(
                this.signalRequestsProvider.get(),
                this.adLoadTimeoutProvider.get(),
                this.presenterProvider.get(),
                this.adRequestFactory.get(),
                this.rendererSelectorProvider.get(),
                EmptyProviders.provide(),
                (ScheduledExecutorService) this.appComponent.scheduledExecutorProvider.get()),
            this.appEventDispatcherProvider.get(),
            this.logWriter);
    }

    /**
     * Returns the selector built over the seven named renderers in rendererMapProvider.
     * getBannerPresenter also hands it to the render task.
     */
    @Override
    public final RendererLookup<Launcher> getBannerState() {
        return this.rendererSelectorProvider.get();
    }

    /**
     * Both arguments go through checkNotNull before the child is built, so a null fails here
     * rather than inside the child. Each call makes a new child that holds this component as its
     * parent.
     */
    @Override
    public final BannerSubcomponent newBannerSubcomponent(ConfigModule configModule, ComponentContext componentContext) {
        Preconditions.checkNotNull(configModule);
        Preconditions.checkNotNull(componentContext);
        return new BannerSubcomponentImpl(this, configModule, componentContext);
    }

    /**
     * Each call creates a new BannerRendererComponentImpl. Its constructor immediately reads this
     * component's package-visible listener providers and app executor, so those fields must
     * already be assigned.
     */
    @Override
    public final RendererComponent newRendererSubcomponent(ConfigModule configModule, RenderRequest renderRequest) {
        Preconditions.checkNotNull(configModule);
        Preconditions.checkNotNull(renderRequest);
        return new BannerRendererComponentImpl(this, configModule, renderRequest);
    }

    /**
     * Private, so within this class only the delegating constructor below calls it.
     */
    private BannerComponentImpl(
        AppComponent appComponent,
        UiModule uiModule,
        FeatureConfig config,
        BindingsModule bindings,
        PrimarySignalModule primarySignalModule,
        AdStateModule adStateModule,
        SessionModule sessionModule,
        CacheModule cache,
        SettingsModule settings,
        StoreModule storeModule,
        CustomRendererModule customRendererModule,
        CallbackModule callbackModule,
        LogWriter logWriter,
        SignalHandler signalHandler
    ) 
    {
        // Modules needed after construction are stored first. Every provider below is assigned
        // only after its inputs, because a field read before its assignment would be passed to the
        // factory as null.
        this.appComponent = appComponent;
        this.bindings = bindings;
        this.sessionModule = sessionModule;
        this.settings = settings;
        this.storeModule = storeModule;
        this.logWriter = logWriter;
        this.cache = cache;
        this.config = config;
        // The key provider feeds both the settings store and clockSupplier.
        this.keyProvider = SettingsKeyFactory.create(settings);
        this.storeProvider = DoubleCheck.provider(SettingsStoreFactory.create(storeModule, appComponent.storeConfigProvider, keyProvider));
        this.appContext = StoreContextFactory.create(storeModule, storeProvider);
        this.prefsProvider = PreferencesFactory.create(storeModule, storeProvider);
        // Storage info feeds both primaryHolders and the ad cache signal.
        this.storageInfoProvider = DoubleCheck.provider(StorageInfoFactory.create(appContext, prefsProvider));
        this.primaryHolders = PrimaryHolderFactory.create(primarySignalModule, storageInfoProvider);
        this.versionProvider = VersionNameFactory.create(appContext);
        // The signal bundle and the request-params future both receive this one nonce provider
        // object.
        this.nonceProvider = DoubleCheck.provider(NonceFactory.create());
        this.signalsProvider = DoubleCheck
                .provider(SignalBundleFactory.create(appComponent.contextProvider, versionProvider, appComponent.versionInfoProvider, TimeSourceFactory.create(), nonceProvider));
        // The handler may be null, and the delegating constructor always passes null, hence
        // createNullable. Both the reporter and the privacy signal take this provider.
        this.handlerProvider = InstanceFactory.createNullable(signalHandler);
        this.renderersProvider = DoubleCheck.provider(SignalReporterFactory.create(signalsProvider, handlerProvider));
        this.adRequestsProvider = DoubleCheck
                .provider(ReporterLoadHolderFactory.create(renderersProvider, (Provider) EmptyProviders.create()));
        this.adFormatProvider = DoubleCheck.provider(AdFormatInfoFactory.create(appComponent.adFormatConfigProvider));
        // Ad size info takes the ad format provider and the raw format config. It feeds three
        // holders: load, impression and session.
        this.adSizeProvider = DoubleCheck.provider(AdSizeInfoFactory.create(adFormatProvider, appComponent.adFormatConfigProvider));
        this.adSizeHolders = DoubleCheck
                .provider(AdSizeLoadHolderFactory.create(adSizeProvider, (Provider) EmptyProviders.create()));
        // The session tracker feeds every Session* listener factory, plus getSignalProviders and
        // the session impression holder in getBannerPresenter.
        this.sessionsProvider = DoubleCheck
                .provider(SessionTrackerFactory.create(appComponent.sessionFactoryProvider, appComponent.sessionConfigProvider));
        this.signalHolders = SessionLoadListenersFactory.create(sessionModule, sessionsProvider, (Provider) EmptyProviders.create());
        this.signalSets = CachedLoadListenersFactory.create(cache);
        this.signalsProviderA = DoubleCheck.provider(SignalsChannelFactory.create());
        this.rendererProviderB = DoubleCheck.provider(RendererChannelFactory.create());
        // MapFactory.builder(2) is sized for the two put calls. The builder(7) renderer map
        // further down follows the same rule.
        this.rendererMap =
                ((MapFactory.Builder) ((MapFactory.Builder) MapFactory.builder(2).put(ChannelType.SIGNALS, signalsProviderA)).put(ChannelType.RENDERER, rendererProviderB)).build();
        this.rendererRegistry = ChannelRegistryFactory.create(signalsProvider, rendererMap);
        this.sessionHolders =
                DoubleCheck.provider(ChannelRequestListenersFactory.create((Provider) EmptyProviders.create(), rendererRegistry));
        // Across this file, the two counts given to SetFactory.builder match its addProvider and
        // addCollectionProvider calls; for example (1, 0) here means one single provider. Keep
        // them in step when adding entries.
        this.signalSetFactory = SetFactory.builder(1, 0).addProvider(FormatHintFactory.create()).build();
        this.listenerProvider = DoubleCheck.provider(FormatListenerFactory.create(
                        adFormatProvider,
                        signalSetFactory,
                        appComponent.sdkConfigProvider));
        this.listenerHolders =
                DoubleCheck.provider(FormatRequestHolderFactory.create(listenerProvider, (Provider) EmptyProviders.create()));
        this.listenerSets = SessionRequestListenersFactory.create(sessionModule, sessionsProvider, (Provider) EmptyProviders.create());
        // The TaskScheduler is used three ways: through the queue holder here, through the report
        // scheduler, and directly in getBannerPresenter's signal pipeline.
        this.schedulerProvider = DoubleCheck.provider(TaskSchedulerFactory.create());
        this.schedulerSource = TaskQueueFactory.create(schedulerProvider);
        this.schedulerHolders =
                DoubleCheck.provider(QueueRequestHolderFactory.create(schedulerSource, (Provider) EmptyProviders.create()));
        // builder(2, 2): listenerHolders and schedulerHolders are single elements, and
        // sessionHolders and listenerSets are whole collections merged in.
        this.allSignals = SetFactory.builder(2, 2).addCollectionProvider(sessionHolders).addProvider(listenerHolders).addCollectionProvider(listenerSets)
                .addProvider(schedulerHolders).build();
        this.allSignalsSet = RequestListenerSetFactory.create(allSignals);
        this.signalRequestsProvider = DoubleCheck.provider(RequestMonitorFactory.create(
                        EmptyProviders.create(),
                        appComponent.scheduledExecutorProvider,
                        allSignalsSet));
        this.appExecutor = TimerProviders.create(settings);
        // The view group from the UI module is used twice: by the layout inspector and later by
        // the recursive renderer.
        this.viewGroupProvider = new ViewGroupFactory(uiModule);
        this.adLoaderProvider = new LayoutInspectorFactory(appComponent.webViewFactoryProvider, appContext, appExecutor, viewGroupProvider);
        // Becomes the first of the 26 signal sources in loaderSet, scheduled on the app
        // component's executor.
        this.adLoadersProvider = DoubleCheck
                .provider(new LayoutSignalSourceFactory(adLoaderProvider, appComponent.scheduledExecutorProvider));
        // Preferences cache, then request clock. The clock feeds the ad unit id, the cache signal,
        // and five holders built with the bindings module: credential source, task runner, action
        // handler, session, and the impression holder created in getBannerPresenter.
        this.prefsHolders = DoubleCheck.provider(
                        PrefsCacheFactory.create(
                                appComponent.sdkConfigProvider,
                                prefsProvider,
                                appExecutor));
        this.clockHolders =
                DoubleCheck.provider(RequestClockFactory.create(appComponent.sdkConfigProvider, prefsHolders));
        this.adUnitIdProvider = AdUnitIdFactory.create(settings, clockHolders);
        this.adCacheProvider = AdCacheInfoFactory.create(adUnitIdProvider, appComponent.stringProvider, clockHolders, storageInfoProvider, appExecutor);
        this.adStorageProvider = AdStorageInfoFactory.create(appComponent.appSignalSourceProvider, appExecutor, appContext, appComponent.adStorageConfigProvider);
        this.adRefreshProvider = RefreshInfoFactory.create(appExecutor);
        // One-element keyword set shared by the keyword info and hints signals.
        // DeviceSignalFactory instead receives its own DefaultKeywordFactory.create() provider,
        // not this set.
        this.keywordsProvider = SetFactory.builder(1, 0).addProvider(DefaultKeywordFactory.create()).build();
        this.adRequestsSetProvider =
                KeywordInfoFactory.create(EmptyProviders.create(), appContext, keywordsProvider);
        this.packageContext = DoubleCheck.provider(PackageContextFactory.create(settings, appContext));
        this.packageProvider = PackageSignalFactory.create(packageContext, EmptyProviders.create());
        this.hintsProvider = HintsSignalFactory.create(keywordsProvider);
        this.bundleProvider = ExtrasBundleFactory.create(settings);
        this.deviceInfoProvider =
                ExtrasSignalFactory.create(EmptyProviders.create(), bundleProvider);
        this.connectivityProvider =
                ConnectivitySignalFactory.create(appContext, EmptyProviders.create());
        this.applicationInfoProvider = ApplicationInfoFactory.create(packageContext);
        // Application info comes from packageContext. Package info builds on both and also feeds
        // the request-params future.
        this.packageInfoProvider =
                DoubleCheck.provider(PackageInfoFactory.create(packageContext, applicationInfoProvider));
        this.deviceInfoSupplier = AppVersionSignalFactory.create(applicationInfoProvider, packageInfoProvider);
        this.clockSupplier = ClockSignalFactory.create(appComponent.contextProvider, keyProvider);
        this.privacyProvider = PrivacySignalFactory.create(handlerProvider);
        this.timerSignalProvider = TimerSignalFactory.create(EmptyProviders.create(), appExecutor);
        this.contextSignalProvider = ContextSignalFactory.create(
                        EmptyProviders.create(),
                        appContext);
        // Cookie store, then token future, then token signal. The cookie store also goes to the
        // web view creator.
        this.cookieStore = CookieStoreFactory.create(storeModule, storeProvider);
        this.tokenProvider = DoubleCheck.provider(TokenFactory.create(
                        cookieStore,
                        appContext,
                        EmptyProviders.create()));
        this.tokenSignalProvider = TokenSignalFactory.create(tokenProvider, (Provider) EmptyProviders.create());
        this.versionSignalProvider = VersionSignalFactory.create(
                        EmptyProviders.create(),
                        appContext,
                        appComponent.versionInfoProvider);
        this.networkSignalProvider = NetworkSignalFactory.create(
                        EmptyProviders.create(),
                        appContext);
        this.memorySignalProvider = MemorySignalFactory.create(EmptyProviders.create());
        this.localeSignalProvider = LocaleSignalFactory.create(
                        appComponent.backgroundHandlerProvider,
                        EmptyProviders.create(),
                        appContext);
        this.batterySignalProvider = BatterySignalFactory.create(EmptyProviders.create());
        this.browserSignalProvider =
                BrowserSignalFactory.create(EmptyProviders.create(), appComponent.browserSettingsProvider);
        this.storageSignalProvider =
                StorageSignalFactory.create((Provider) EmptyProviders.create(), appComponent.adStorageConfigProvider);
        // Request settings feed both the device signal and the RTB config.
        this.requestSettingsProvider = DoubleCheck.provider(RequestSettingsFactory.create(appComponent.requestConfigProvider));
        this.deviceSignalProvider = DeviceSignalFactory.create(
                        EmptyProviders.create(),
                        appComponent.scheduledExecutorProvider,
                        DefaultKeywordFactory.create(),
                        appComponent.flagsProvider,
                        packageContext,
                        appExecutor,
                        requestSettingsProvider);
        this.screenSignalProvider = ScreenSignalFactory.create(appContext, appComponent.scheduledExecutorProvider, (Provider) EmptyProviders.create());
        // builder(26, 0) matches the 26 single sources added. All of them are built above except
        // the app and device signal sources, which come from the app component.
        // SignalCollectorFactory then turns this set into one Bundle signal.
        this.loaderSet = SetFactory.builder(26, 0).addProvider(adLoadersProvider)
                .addProvider(adCacheProvider)
                .addProvider(adStorageProvider)
                .addProvider(adRefreshProvider)
                .addProvider(adRequestsSetProvider)
                .addProvider(packageProvider)
                .addProvider(hintsProvider)
                .addProvider(deviceInfoProvider)
                .addProvider(connectivityProvider)
                .addProvider(deviceInfoSupplier)
                .addProvider(clockSupplier)
                .addProvider(privacyProvider)
                .addProvider(timerSignalProvider)
                .addProvider(contextSignalProvider)
                .addProvider(tokenSignalProvider)
                .addProvider(versionSignalProvider)
                .addProvider(appComponent.appSignalSourceProvider)
                .addProvider(networkSignalProvider)
                .addProvider(appComponent.deviceSignalSourceProvider)
                .addProvider(memorySignalProvider)
                .addProvider(localeSignalProvider)
                .addProvider(batterySignalProvider)
                .addProvider(browserSignalProvider)
                .addProvider(storageSignalProvider)
                .addProvider(deviceSignalProvider)
                .addProvider(screenSignalProvider)
                .build();
        this.loaderProvider =
                SignalCollectorFactory.create((Provider<Executor>) (Provider) EmptyProviders.create(), loaderSet);
        // The bundle future pairs the request monitor with the collector. Both the report
        // scheduler and the request-params future consume it.
        this.bundleTokens = DoubleCheck.provider(BundleFutureFactory.create(
                        signalRequestsProvider,
                        loaderProvider));
        // Report chain: store, uploader, scheduler (which also takes the bundle future and task
        // scheduler), then manager. The manager feeds both a load holder and sessionHolderD.
        this.reportStoreProvider = ReportStoreFactory.create(appContext);
        this.reportUploaderProvider =
                ReportUploaderFactory.create(reportStoreProvider, appComponent.reportConfigProvider);
        this.reportSchedulerProvider = ReportSchedulerFactory.create(appContext, bundleTokens, schedulerProvider, reportUploaderProvider);
        this.reportManagerProvider = DoubleCheck.provider(ReportManagerFactory.create(reportSchedulerProvider));
        this.signalHolderProvider =
                DoubleCheck.provider(ReportLoadHolderFactory.create(reportManagerProvider, (Provider) EmptyProviders.create()));
        // builder(4, 2): the primary, reporter, ad size and report load holders as single
        // elements, plus the session and cache load listener collections. The emitter below is
        // built from this set.
        this.signalHolderSet = SetFactory.builder(4, 2)
                .addProvider(primaryHolders)
                .addProvider(adRequestsProvider)
                .addProvider(adSizeHolders)
                .addCollectionProvider(signalHolders)
                .addCollectionProvider(signalSets)
                .addProvider(signalHolderProvider)
                .build();
        this.presenterProvider =
                DoubleCheck.provider(LoadEventEmitterFactory.create(cache, signalHolderSet));
        this.adRequestHolder =
                DoubleCheck.provider(ReporterImpressionHolderFactory.create(renderersProvider, (Provider) EmptyProviders.create()));
        // Provider form of the factory that buildSettingsStore calls directly. The ad state,
        // request-params future and content-url opt-out handler receive it.
        this.keyStoreProvider = KeyValueStoreFactory.create(storeModule, storeProvider);
        this.adStateProvider = DoubleCheck.provider(AdStateFactory.create(
                        appContext,
                        appExecutor,
                        appComponent.versionInfoProvider,
                        keyStoreProvider,
                        appComponent.storageConfigProvider));
        // adStateModule is used only here, so it is not kept as a field.
        this.adStateImpressionHolder =
                DoubleCheck.provider(AdStateImpressionHolderFactory.create(adStateModule, adStateProvider));
        this.adSizeImpressionHolder =
                DoubleCheck.provider(AdSizeImpressionHolderFactory.create(adSizeProvider, (Provider) EmptyProviders.create()));
        this.impressionPingerProvider = ImpressionPingerFactory.create(appContext, appComponent.backgroundHandlerProvider);
        this.pingerImpressionHolder =
                DoubleCheck.provider(PingerImpressionHolderFactory.create(impressionPingerProvider, (Provider) EmptyProviders.create()));
        // Not wrapped at construction. getBannerPresenter hands it to LatencyTracker through
        // DoubleCheck.lazy rather than resolving it with get.
        this.latencyReporterProvider = LatencyReporterFactory.create(
                        appComponent.contextProvider,
                        appComponent.executorProvider,
                        RequestIdFactory.create(),
                        appComponent.requestTimeoutProvider,
                        appComponent.retryPolicyProvider);
        this.tokenSource =
                DoubleCheck.provider(AppIdFutureFactory.create(signalRequestsProvider, packageContext));
        // Combines ten inputs. getBannerPresenter passes this provider itself, not its value, to
        // BannerLoaderFactory.
        this.requestParamsSource = DoubleCheck.provider(RequestParamsFutureFactory.create(
                        signalRequestsProvider,
                        bundleTokens,
                        appComponent.versionInfoProvider,
                        applicationInfoProvider,
                        versionProvider,
                        SessionIdFactory.create(),
                        packageInfoProvider,
                        tokenSource,
                        keyStoreProvider,
                        nonceProvider));
        this.contentUrlOptOutProvider = DoubleCheck.provider(ContentUrlOptOutHandlerFactory.create(keyStoreProvider));
        // The load timeout feeds both the request builder and the render task built in
        // getBannerPresenter.
        this.adLoadTimeoutProvider = DoubleCheck.provider(AdLoadTimeoutFactory.create(cache, appComponent.sdkConfigProvider));
        this.loadSettingsProvider = LoadSettingsFactory.create(settings);
        this.adRequestFactory = DoubleCheck
                .provider(AdRequestBuilderFactory.create(
                        (Provider) EmptyProviders.create(),
                        appComponent.eventReporterProvider,
                        adLoadTimeoutProvider,
                        appComponent.versionInfoProvider,
                        adUnitIdProvider,
                        appComponent.stringProvider,
                        packageContext,
                        loadSettingsProvider,
                        appComponent.sdkConfigProvider));
        // From here on, renderer factories receive this component through componentProvider, so
        // the providers they take must be assigned before they are created.
        this.componentProvider = InstanceFactory.create(this);
        this.rendererHostProvider = new RendererHostFactory(packageContext, componentProvider);
        this.rtbConfigProvider = RtbConfigFactory.create(requestSettingsProvider);
        this.rtbRenderer = new RtbRendererFactory(
                        signalRequestsProvider,
                        appComponent.webViewFactoryProvider,
                        rendererHostProvider,
                        rtbConfigProvider);
        // The render callback from the callback module reaches both the web view creator and the
        // recursive renderer.
        this.renderCallbackProvider = new RenderCallbackFactory(callbackModule);
        this.webViewCreatorProvider = DoubleCheck.provider(AdWebViewCreatorFactory.create(
                        WebViewOptionsFactory.create(),
                        packageContext,
                        appExecutor,
                        cookieStore,
                        appComponent.versionInfoProvider,
                        appComponent.webViewConfigProvider,
                        signalsProvider,
                        renderCallbackProvider,
                        NavigationPolicyFactory.create()));
        this.responseTransformerProvider = DoubleCheck
                .provider(new ResponseTransformerFactory(packageContext, appComponent.versionInfoProvider, appExecutor));
        this.webViewRendererProvider = new WebViewRendererFactory(
                        componentProvider,
                        packageContext,
                        appComponent.executorProvider,
                        webViewCreatorProvider,
                        appExecutor,
                        responseTransformerProvider);
        // The delayed renderer wraps the web view renderer and also gets the load event emitter
        // and scheduled executor. The first-party renderer below receives both the delayed and the
        // plain web view renderer, plus the timer provider.
        this.delayedRendererProvider = new DelayedRendererFactory(
                        componentProvider,
                        webViewRendererProvider,
                        presenterProvider,
                        appComponent.scheduledExecutorProvider,
                        EmptyProviders.create());
        this.firstPartyRenderer =
                new FirstPartyRendererFactory(appExecutor, delayedRendererProvider, webViewRendererProvider);
        // A Boolean derived from the timer provider. The switcher receives it together with the
        // recursive and third-party renderers.
        this.enabledProvider = new RendererSwitchFlagFactory(appExecutor);
        // The settings token, custom renderer module, cache and config are wrapped as providers
        // only so RecursiveRendererFactory can take them.
        this.settingsTokenProvider = SettingsTokenFactory.create(settings);
        this.customRendererModuleProvider = CustomRendererModuleFactory.create(customRendererModule);
        this.cacheProvider = CacheModuleFactory.create(cache);
        this.configProvider = FeatureConfigFactory.create(config);
        this.recursiveRenderer = new RecursiveRendererFactory(
                        appComponent.sessionConfigProvider,
                        settingsTokenProvider,
                        customRendererModuleProvider,
                        cacheProvider,
                        configProvider,
                        renderCallbackProvider,
                        viewGroupProvider);
        this.adapterLoaderProvider =
                new AdapterLoaderFactory(packageContext, appComponent.versionInfoProvider, componentProvider, appComponent.executorProvider);
        // Not wrapped at construction. It is registered under its own name in the renderer map and
        // also passed to the switcher.
        this.thirdPartyRenderer = ThirdPartyRendererFactory.create(signalRequestsProvider, appComponent.webViewFactoryProvider, appComponent.mediationConfigProvider, adapterLoaderProvider);
        this.recursiveSwitcher = new RendererSwitcherFactory(enabledProvider, recursiveRenderer, thirdPartyRenderer);
        this.customRenderDelegateProvider = CustomRenderDelegateFactory.create(customRendererModule);
        this.customRenderer = new CustomRendererFactory(
                        packageContext,
                        componentProvider,
                        signalRequestsProvider,
                        appComponent.webViewFactoryProvider,
                        customRenderDelegateProvider);
        // Seven renderers keyed by name, and builder(7) matches the seven put calls. The delayed,
        // recursive and third-party providers are used both as entries here and inside the
        // first-party renderer or the switcher.
        this.rendererMapProvider = ((MapFactory.Builder) ((MapFactory.Builder) ((MapFactory.Builder) ((MapFactory.Builder) ((MapFactory.Builder) ((MapFactory.Builder) ((MapFactory.Builder) MapFactory.builder(7)
                .put("RtbRendererBanner", rtbRenderer)).put("FirstPartyRendererBanner", firstPartyRenderer))
                .put("RecursiveRendererSwitcher", recursiveSwitcher))
                .put("ThirdPartyRendererBanner", thirdPartyRenderer))
                .put("FirstPartyDelayBannerRenderer", delayedRendererProvider))
                .put("CustomRenderer", customRenderer))
                .put("RecursiveRendererBanner", recursiveRenderer))
                .build();
        this.rendererSelectorProvider =
                DoubleCheck.provider(RendererSelectorFactory.create(rendererMapProvider));
        // The app event dispatcher gets a one-element set holding the reporter's app-event holder.
        this.objectHolder =
                DoubleCheck.provider(ReporterAppEventHolderFactory.create(renderersProvider, (Provider) EmptyProviders.create()));
        this.objectHolders =
                SetFactory.builder(1, 0).addProvider(objectHolder).build();
        this.appEventDispatcherProvider =
                DoubleCheck.provider(AppEventDispatcherFactory.create(objectHolders));
        // From here the listener kinds come in pairs of a session-module set and a cache-module
        // set. The package-visible ones are read by other classes; BannerRendererComponentImpl
        // merges the event listeners, the four session holders and the three session sets.
        this.eventListeners = SessionEventListenersFactory.create(sessionModule, sessionsProvider, (Provider) EmptyProviders.create());
        this.eventListenersB = CachedEventListenersFactory.create(cache);
        this.credentialSourceHolder =
                ClockCredentialHolderFactory.create(bindings, clockHolders);
        this.credentialSources = SessionCredentialSourcesFactory.create(sessionModule, sessionsProvider, (Provider) EmptyProviders.create());
        this.credentialSourcesB = CachedCredentialSourcesFactory.create(cache);
        this.taskRunnerHolder =
                ClockTaskRunnerHolderFactory.create(bindings, clockHolders);
        this.taskRunnerHolderB =
                DoubleCheck.provider(ReporterTaskRunnerHolderFactory.create(renderersProvider, (Provider) EmptyProviders.create()));
        this.taskRunners = SessionTaskRunnersFactory.create(sessionModule, sessionsProvider, (Provider) EmptyProviders.create());
        this.taskRunnersB = CachedTaskRunnersFactory.create(cache);
        this.actionHandlerHolder =
                ClockActionHandlerHolderFactory.create(bindings, clockHolders);
        this.actionHandlerHolderB =
                DoubleCheck.provider(ReporterActionHandlerHolderFactory.create(renderersProvider, (Provider) EmptyProviders.create()));
        this.actionHandlers = SessionActionHandlersFactory.create(sessionModule, sessionsProvider, (Provider) EmptyProviders.create());
        this.actionHandlersB = CachedActionHandlersFactory.create(cache);
        this.deviceProbes = CachedDeviceProbesFactory.create(cache);
        this.sessionHolder =
                DoubleCheck.provider(ClockSessionHolderFactory.create(bindings, clockHolders));
        this.sessionHolderB =
                DoubleCheck.provider(ReporterSessionHolderFactory.create(renderersProvider, (Provider) EmptyProviders.create()));
        this.sessionHolderC =
                DoubleCheck.provider(AdSizeSessionHolderFactory.create(adSizeProvider, (Provider) EmptyProviders.create()));
        this.sessionHolderD =
                DoubleCheck.provider(ReportSessionHolderFactory.create(reportManagerProvider, (Provider) EmptyProviders.create()));
        this.interceptors = CachedInterceptorsFactory.create(cache);
        this.stateListeners = SessionStateListenersFactory.create(sessionModule, sessionsProvider, (Provider) EmptyProviders.create());
        this.stateListenersB = CachedStateListenersFactory.create(cache);
        // builder(0, 2) merges only the two state-listener collections, and the result feeds the
        // router settings.
        this.allStateListeners = SetFactory.builder(0, 2).addCollectionProvider(stateListeners).addCollectionProvider(stateListenersB).build();
        this.routerSettings =
                DoubleCheck.provider(RouterSettingsFactory.create(allStateListeners));
        this.observers = CachedObserversFactory.create(cache);
        this.tokens = CachedTokensFactory.create(cache);
        this.featureStateProvider = new FeatureStateFactory(config);
        this.sessionSet = SessionListenersFactory.create(sessionModule, sessionsProvider, (Provider) EmptyProviders.create());
        this.sessionSetB = CachedSessionListenersFactory.create(cache);
        this.sessionSetC = ExtraSessionListenersFactory.create(cache);
        this.featureReporterProvider = FeatureReporterFactory.create(config);
        this.pauseListeners = CachedPauseListenersFactory.create(cache);
        // builder(0, 1) wraps the single cache-module pause collection before the pause dispatcher
        // takes it.
        this.allPauseListeners = SetFactory.builder(0, 1).addCollectionProvider(pauseListeners).build();
        this.pauseDispatcherProvider =
                DoubleCheck.provider(PauseDispatcherFactory.create(allPauseListeners));
        this.moduleBindings = CachedModuleBindingsFactory.create(cache);
        this.extensions = CachedExtensionsFactory.create(cache);
    }

    // The log writer and the signal handler are not forwarded; both are passed on as null.
    BannerComponentImpl(
        AppComponent appComponent,
        UiModule uiModule,
        FeatureConfig config,
        BindingsModule bindings,
        PrimarySignalModule primarySignalModule,
        AdStateModule adStateModule,
        SessionModule sessionModule,
        CacheModule cache,
        SettingsModule settings,
        StoreModule storeModule,
        CustomRendererModule customRendererModule,
        CallbackModule callbackModule,
        LogWriter logWriter,
        SignalHandler signalHandler,
        ComponentAccess access
    ) 
    {
        this(appComponent, uiModule, config, bindings, primarySignalModule, adStateModule, sessionModule, cache, settings,
                storeModule, customRendererModule, callbackModule, null, null);
    }
}
