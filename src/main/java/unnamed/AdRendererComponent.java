/*
 * Builds and holds the object graph used to render ads. The private constructor turns the
 * passed-in modules and the parent AppComponent's providers into a chain of provider fields, and
 * each field is handed to the factories created after it. The graph covers request environment and
 * cookie handling, an HTTP client, signal sources merged into a Bundle for requests, grouped sets
 * of click, load, error and other listeners, and a renderer registry keyed by renderer name.
 * adLoader assembles a native ad loader from these providers on every call, and loadEventEmitter
 * and clickOutcomeFuture read single providers. formatComponent and viewComponent create child
 * components that receive this instance plus per-request modules.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Implements the BaseRendererComponent accessors on top of provider fields filled once in the
 * constructor; the public accessors read those fields and never reassign them.
 */
final class AdRendererComponent extends BaseRendererComponent {
    /**
     * Parent component; many factories below take its providers (executors, time source, configs),
     * so the renderer graph shares them instead of building its own.
     */
    final AppComponent application;
    private final AdsConfigModule adsConfig;
    private final NetworkModule networkModule;
    private final StorageModule storageModule;
    private final PreferenceModule preferenceModule;
    /**
     * Despite its name it is a LogWriter, stored only to be passed as the last argument of
     * AdLoaderFactory.create in adLoader.
     */
    private final LogWriter threadModule;
    final RendererSettings rendererSettings;
    /**
     * The egl fields from here down are assigned in the constructor and read by later factories or
     * by the accessor methods; fields without the private modifier are package-visible, so the
     * child components that receive this instance can reach them.
     */
    private egl<String> adUnitProvider;
    private egl<RequestEnvironment> environmentProvider;
    private egl<RequestCookieManager> cookieManagerProvider;
    /**
     * Shared clock provider: adLoaderProvider, webViewProvider, several signal sources, the web
     * view pool, holder and bridge all take this same field, while adLoader builds its own clocks
     * straight from storageModule.
     */
    egl<RequestClock> clockProvider;
    private egl<AdLoaderState> adLoaderProvider;
    private egl<AdRegistry> adRegistry;
    egl<Context> contextProvider;
    private egl<String> packageNameProvider;
    private egl<String> stringProvider;
    private egl<AdHttpClient> httpClientProvider;
    private egl<DeviceInfo> deviceInfoProvider;
    private egl<SignalRequest> requestProvider;
    private egl<Holder<ClickListener>> requestClickListener;
    /**
     * Cookie store provider handed to webViewProvider, the package-info signal, the event store
     * and the content-URL opt-out setting; cookieStore() below builds a separate instance instead
     * of reading it.
     */
    egl<CookieStore> cookieStoreProvider;
    private egl<AdWebView> webViewProvider;
    private egl<Holder<ClickListener>> webViewClickListener;
    private egl<SchedulerConfig> schedulerConfigProvider;
    private egl<AdScheduler> adSchedulerProvider;
    private egl<Holder<ClickListener>> schedulerClickListener;
    private egl<NetworkListener> networkListenerProvider;
    private egl contentProvider;
    private egl<Holder<ClickListener>> contentClickListener;
    egl<Context> appContextProvider;
    private egl<RenderSession> sessionProvider;
    private egl<ViewTracker> viewTrackerProvider;
    private egl<SignalGenerator> signalsProvider;
    private egl<SignalGenerator> rendererSignalsProvider;
    /**
     * Two-entry map from SignalType to generator, consumed by signalCollector.
     */
    private egl<Map<SignalType, SignalGenerator>> signalProviders;
    private egl<SignalAggregator> signalCollector;
    private egl<Set<Holder<StateListener>>> signalListeners;
    private egl taskSetProvider;
    private egl<TaskLoader> taskLoaderProvider;
    private egl<Holder<StateListener>> taskStateListener;
    private egl<Set<Holder<StateListener>>> networkStateListeners;
    private egl<ViewStateMonitor> viewStateProvider;
    private egl<Holder<StateListener>> viewStateListener;
    private egl<Set<Holder<StateListener>>> stateListeners;
    private egl stateDispatcherProvider;
    private egl<RequestPipeline> pipelineProvider;
    private egl<ApplicationInfo> applicationInfoProvider;
    private egl<PackageInfo> packageInfoProvider;
    private egl<PackageInfoSignal> packageInfoSignalProvider;
    private egl<String> registryIdProvider;
    private egl<AdSlot> adSlotProvider;
    private egl<AdRegistrySignal> adRegistrySignalProvider;
    private egl<SlotSignal> slotSignalProvider;
    private egl<ClockSignal> clockSignalProvider;
    egl<AdContext> adContextProvider;
    private egl<Set<String>> allowedUrisProvider;
    private egl<Set<String>> featureSetProvider;
    private egl<FeatureSetSignal> featureSetSignalProvider;
    private egl<AppContextSignal> appContextSignalProvider;
    private egl featureListSignalProvider;
    private egl<Bundle> extrasProvider;
    private egl<ExtrasSignal> extrasSignalProvider;
    private egl<ContextSignal> contextSignalProvider;
    private egl<AppInfoSignal> appInfoSignalProvider;
    private egl<AdUnitSignal> adUnitSignalProvider;
    private egl<DeviceSignal> deviceSignalProvider;
    private egl<RequestClockSignal> requestClockSignalProvider;
    private egl<ContextDetailsSignal> contextDetailsSignalProvider;
    egl<ThreadPool> threadPoolProvider;
    private egl<PendingResult<String>> keyStoreProvider;
    private egl<PendingValueSignal> pendingValueSignalProvider;
    private egl<TimeSourceSignal> timeSourceSignalProvider;
    private egl<ContextStateSignal> contextStateSignalProvider;
    private egl<ExecutorSignal> executorSignalProvider;
    private egl<LocaleSignal> localeSignalProvider;
    private egl<BackgroundSignal> backgroundSignalProvider;
    private egl<BrowserSignal> browserSignalProvider;
    private egl<SlotConfigSignal> slotConfigSignalProvider;
    private egl<CacheManager> cacheManagerProvider;
    private egl<CacheSignal> cacheSignalProvider;
    private egl<ScheduledContextSignal> scheduledContextSignalProvider;
    /**
     * The 26 signal sources merged into the request Bundle by bundleProvider.
     */
    private egl<Set<SignalPlugin<? extends SignalData<Bundle>>>> pluginSet;
    private egl<PluginCollector<Bundle>> bundleProvider;
    private egl<PendingResult<Bundle>> bundleStoreProvider;
    private egl<PendingResult<String>> stringStoreProvider;
    private egl<PendingResult<RequestEvent>> eventStoreProvider;
    private egl<ContentUrlOptOutSetting> contentUrlOptOutProvider;
    private egl<ViewabilityChecker> viewabilityCheckerProvider;
    private egl<Holder<LoadListener>> adSlotLoadListener;
    private egl<Holder<LoadListener>> requestLoadListener;
    private egl<Holder<LoadListener>> schedulerLoadListener;
    private egl<Set<Holder<LoadListener>>> networkLoadListeners;
    private egl<Set<Holder<LoadListener>>> moduleLoadListeners;
    private egl<ViewInfo> viewInfoProvider;
    private egl<MediaStore> mediaStoreProvider;
    private egl<ViewRenderer> rendererProvider;
    private egl<ViewRegistry> viewRegistryProvider;
    private egl<Holder<LoadListener>> viewLoadListener;
    private egl<Set<Holder<LoadListener>>> loadListeners;
    private egl<LoadEventEmitter> loadEventEmitterProvider;
    private egl<CacheStore> cacheStoreProvider;
    egl<AdStateManager> adStateManagerProvider;
    private egl<RendererSettings> rendererSettingsProvider;
    private egl<StorageModule.Config> storageFactory;
    private egl<ListenerModule> listenerModuleProvider;
    private egl<RecursiveRenderer> recursiveRendererProvider;
    /**
     * Native renderers keyed by name, one entry; rendererMap and firstPartyProvider hold the other
     * name-keyed renderers, and all three meet in rendererRegistry.
     */
    private egl<Map<String, RendererEntry<NativeAdResult>>> nativeRenderers;
    private egl<BaseRendererComponent> selfProvider;
    private egl<ThirdPartyRenderer> thirdPartyRenderer;
    private egl<MediationAdapter<RenderedAd, ThirdPartyAdapter, AdapterState>> thirdPartyProvider;
    private egl<RtbClient> rtbClientProvider;
    private egl<RtbRenderer> rtbFactoryProvider;
    private egl<MediationAdapter<RenderedAd, RtbAdapter, AdapterState>> rtbAdapterProvider;
    private egl<Map<String, RendererEntry<RenderedAd>>> rendererMap;
    private egl<JsEngine> jsEngineProvider;
    private egl<JsLoader> jsLoaderProvider;
    private egl<ResourceMap> resourceMapProvider;
    egl<WebViewPool> webViewPoolProvider;
    private egl<WebViewHolder> webViewHolderProvider;
    private egl<JsBridge> bridgeProvider;
    private egl<BridgeLoader> bridgeFactoryProvider;
    private egl<BridgeRouter> bridgeRouterProvider;
    private egl<FirstPartyRenderer> firstPartyRendererProvider;
    private egl<Map<String, FirstPartyEntry<RenderedAd>>> firstPartyProvider;
    private egl<RendererRegistry<BannerAd>> bannerHolderProvider;
    /**
     * Raw-typed provider of the renderer registry; adLoader casts its value to RendererRegistry
     * when passing it to AdRenderTaskFactory.
     */
    private egl rendererRegistry;
    private egl<Holder<Object>> objectListener;
    private egl<Set<Holder<Object>>> objectListeners;
    private egl<ListenerDispatcher> listenerDispatcherProvider;
    private egl<ClickHandler> clickProvider;
    private egl<ResultFuture<ClickOutcome>> clickOutcomeProvider;
    /**
     * The listener sets and holders from here to reporterProvider are built in the constructor but
     * not read by any method in this class; they are package-visible for code that holds this
     * component.
     */
    egl<Set<Holder<ImpressionListener>>> networkImpressionListeners;
    egl<Set<Holder<ImpressionListener>>> moduleImpressionListeners;
    egl<Holder<OpenListener>> configOpenListener;
    egl<Set<Holder<OpenListener>>> networkOpenListeners;
    egl<Set<Holder<OpenListener>>> moduleOpenListeners;
    egl<Holder<ExternalListener>> configExternalListener;
    egl<Holder<ExternalListener>> requestExternalListener;
    egl<Set<Holder<ExternalListener>>> networkExternalListeners;
    egl<Set<Holder<ExternalListener>>> moduleExternalListeners;
    egl<Holder<VisibilityListener>> configVisibilityListener;
    egl<Holder<VisibilityListener>> requestVisibilityListener;
    egl<Set<Holder<VisibilityListener>>> networkVisibilityListeners;
    egl<Set<Holder<VisibilityListener>>> moduleVisibilityListeners;
    egl<Set<Holder<DisposeListener>>> moduleDisposeListeners;
    egl<Holder<ErrorListener>> configErrorListener;
    egl<Holder<ErrorListener>> requestErrorListener;
    egl<Holder<ErrorListener>> schedulerErrorListener;
    egl<Set<Holder<ErrorListener>>> networkErrorListeners;
    egl<Set<Holder<ErrorListener>>> moduleErrorListeners;
    egl<Set<Holder<ErrorListener>>> extraErrorListeners;
    egl<Holder<ErrorListener>> viewErrorListener;
    private egl<Set<Holder<AppEventListener>>> networkAppEventListeners;
    private egl<Set<Holder<AppEventListener>>> moduleAppEventListeners;
    private egl<Set<Holder<AppEventListener>>> appEventListeners;
    egl<AppEventDispatcher> appEventDispatcherProvider;
    egl<Set<Holder<ActivityListener>>> activityListeners;
    egl<Set<Holder<LifecycleEvents.Callback>>> lifecycleCallbacks;
    egl<Set<Holder<MetadataListener>>> metadataListeners;
    private egl<Set<Holder<SessionListener>>> moduleSessionListeners;
    private egl<Set<Holder<SessionListener>>> sessionListeners;
    egl<SessionReporter> reporterProvider;

    /**
     * Assignment order matters throughout: each factory receives the field's current value, so a
     * provider used before its own assignment line would be passed as null. For example
     * adLoaderProvider at 195 needs cookieManagerProvider (193) and clockProvider (194) to be set
     * first.
     */
    private AdRendererComponent(AppComponent appComponent, RendererSettings rendererSettings, AdsConfigModule adsConfig,
            AdSlotModule adSlotModule, WebViewModule webViewModule, NetworkModule networkModule,
            ListenerModule listenerModule, StorageModule storageModule, PreferenceModule preferenceModule,
            LogWriter threadModule, DeviceInfo deviceInfo) {
        super();
        application = appComponent;
        this.adsConfig = adsConfig;
        this.networkModule = networkModule;
        this.storageModule = storageModule;
        this.preferenceModule = preferenceModule;
        this.threadModule = threadModule;
        this.rendererSettings = rendererSettings;
        // adUnitProvider feeds environmentProvider, and the environment in turn feeds
        // cookieManagerProvider, contextProvider, cookieStoreProvider and threadPoolProvider, so
        // it is built near the top.
        adUnitProvider = AdUnitIdFactory.create(storageModule);
        environmentProvider = efz.a(RequestEnvironmentFactory.create(preferenceModule,
                application.environmentConfigProvider, adUnitProvider));
        cookieManagerProvider = CookieManagerFactory.create(preferenceModule, environmentProvider);
        this.clockProvider = RequestClockFactory.create(storageModule);
        adLoaderProvider = efz.a(AdLoaderStateFactory.create(application.mainExecutorProvider, cookieManagerProvider,
                this.clockProvider));
        // adRegistry is reused by registryIdProvider, adRegistrySignalProvider, the config open,
        // external, visibility and error listeners, and the config click listener that adLoader
        // builds.
        adRegistry = efz.a(AdRegistryFactory.create(application.mainExecutorProvider, adLoaderProvider));
        contextProvider = ContextFactory.create(preferenceModule, environmentProvider);
        packageNameProvider = PackageNameFactory.create(contextProvider);
        stringProvider = efz.a(RequestStringFactory.create());
        // One HTTP client provider is shared by requestProvider, signalCollector,
        // webViewPoolProvider and bridgeProvider.
        httpClientProvider = efz.a(HttpClientFactory.create(application.applicationContextProvider, packageNameProvider,
                application.timeSourceProvider, HttpConfigFactory.create(), stringProvider));
        // Wraps the DeviceInfo constructor argument so it can be passed where a provider is
        // expected, here to requestProvider and deviceSignalProvider.
        deviceInfoProvider = egb.b(deviceInfo);
        // requestProvider backs the request-side click, load, external, visibility and error
        // listeners and objectListener, each paired with a background executor factory.
        requestProvider = efz.a(SignalRequestFactory.create(httpClientProvider, deviceInfoProvider));
        requestClickListener = efz.a(RequestClickListenerFactory.create(requestProvider,
                (egl) BackgroundExecutorFactory.create()));
        // Built before webViewProvider at 208, which is its first consumer.
        this.cookieStoreProvider = CookieStoreFactory.create(preferenceModule, environmentProvider);
        webViewProvider = efz.a(AdWebViewFactory.create(contextProvider, this.clockProvider,
                application.timeSourceProvider, this.cookieStoreProvider, application.webViewConfigProvider));
        webViewClickListener = efz.a(WebViewClickListenerFactory.create(webViewModule, webViewProvider));
        schedulerConfigProvider = efz.a(SchedulerConfigFactory.create(application.storageProvider));
        // adSchedulerProvider backs the scheduler click, load and error listeners.
        adSchedulerProvider = efz.a(AdSchedulerFactory.create(schedulerConfigProvider, application.storageProvider));
        schedulerClickListener = efz.a(SchedulerClickListenerFactory.create(adSchedulerProvider,
                (egl) BackgroundExecutorFactory.create()));
        // networkListenerProvider is combined with networkModule in every network listener set
        // below and in the network click listener inside adLoader.
        networkListenerProvider = efz.a(NetworkListenerFactory.create(application.networkListenerConfigProvider,
                application.renderingConfigProvider));
        contentProvider = ContentSourceFactory.create(contextProvider, application.localeInfoProvider);
        contentClickListener = efz.a(ContentClickListenerFactory.create(contentProvider,
                (egl) BackgroundExecutorFactory.create()));
        // appContextProvider wraps contextProvider together with storageModule; later steps
        // (application info, mediation renderers, web view pool, click handler) use this one
        // rather than contextProvider.
        appContextProvider = efz.a(AppContextFactory.create(storageModule, contextProvider));
        sessionProvider = RenderSessionFactory.create(application.applicationContextProvider,
                application.versionInfoProvider, SessionClockFactory.create(), application.sessionConfigProvider,
                application.sessionStoreProvider);
        viewTrackerProvider = efz.a(ViewTrackerFactory.create());
        signalsProvider = efz.a(SignalGeneratorFactory.create());
        rendererSignalsProvider = efz.a(RendererSignalGeneratorFactory.create());
        // The two entries chain onto ega.a(2), and the argument equals the number of entries; the
        // map keys are SIGNALS and RENDERER.
        signalProviders = ((egc) ((egc) ega.a(2).a(SignalType.SIGNALS, signalsProvider))
                .a(SignalType.RENDERER, rendererSignalsProvider)).a();
        signalCollector = SignalAggregatorFactory.create(httpClientProvider, signalProviders);
        signalListeners = efz.a(SignalListenersFactory.create((egl) BackgroundExecutorFactory.create(), signalCollector));
        // In these egh chains the first argument equals the count of .a entries and the second the
        // count of .b entries: one single task here, none of the set-valued kind.
        taskSetProvider = egh.a(1, 0).a(TaskFactory.create()).a();
        taskLoaderProvider = efz.a(TaskLoaderFactory.create(schedulerConfigProvider, taskSetProvider,
                application.mainExecutorProvider));
        taskStateListener = efz.a(TaskStateListenerFactory.create(taskLoaderProvider,
                (egl) BackgroundExecutorFactory.create()));
        networkStateListeners = NetworkStateListenersFactory.create(networkModule, networkListenerProvider,
                (egl) BackgroundExecutorFactory.create());
        viewStateProvider = ViewStateMonitorFactory.create(viewTrackerProvider);
        viewStateListener = efz.a(ViewStateListenerFactory.create(viewStateProvider,
                (egl) BackgroundExecutorFactory.create()));
        // Mixes single listeners added with .a (task and view state) and listener sets added with
        // .b (signal and network), two of each, matching egh.a(2, 2).
        stateListeners = egh.a(2, 2).b(signalListeners).a(taskStateListener).b(networkStateListeners)
                .a(viewStateListener).a();
        // The state dispatcher built from these listeners is passed to the pipeline, so the state
        // listeners must all be ready before pipelineProvider is made.
        stateDispatcherProvider = StateDispatcherFactory.create(stateListeners);
        // pipelineProvider is reused by the bundle, string and event stores, both mediation
        // adapters, and adLoader.
        pipelineProvider = efz.a(RequestPipelineFactory.create(BackgroundExecutorFactory.create(),
                application.scheduledExecutorProvider, stateDispatcherProvider));
        applicationInfoProvider = ApplicationInfoFactory.create(appContextProvider);
        packageInfoProvider = efz.a(PackageInfoFactory.create(appContextProvider, applicationInfoProvider));
        // Local copies of providers handed to a factory built with new rather than a static create
        // call; they hold the same values as the fields at this point.
        BackgroundExecutorFactory signalExecutor = BackgroundExecutorFactory.create();
        egl<RequestClock> signalClock = this.clockProvider;
        egl<CookieStore> signalCookieStore = this.cookieStoreProvider;
        packageInfoSignalProvider = new PackageInfoSignalFactory(signalExecutor, signalClock, packageInfoProvider,
                signalCookieStore);
        // registryIdProvider combines storageModule with adRegistry and is reused by
        // adRegistrySignalProvider and adStateManagerProvider.
        registryIdProvider = RegistryIdFactory.create(storageModule, adRegistry);
        adSlotProvider = efz.a(AdSlotFactory.create(contextProvider, cookieManagerProvider));
        adRegistrySignalProvider = AdRegistrySignalFactory.create(registryIdProvider,
                application.installationIdProvider, adRegistry, adSlotProvider, this.clockProvider);
        slotSignalProvider = SlotSignalFactory.create(application.signalSourceProvider, this.clockProvider,
                contextProvider, application.adSlotConfigProvider);
        clockSignalProvider = ClockSignalFactory.create(this.clockProvider);
        // adContextProvider comes only from rendererSettings and is reused by allowedUrisProvider
        // and rendererRegistry.
        this.adContextProvider = AdContextFactory.create(rendererSettings);
        egl<AdContext> uriAdContext = this.adContextProvider;
        allowedUrisProvider = new AllowedUrisFactory(uriAdContext);
        // One set entry (allowed URIs, via .b) and one single entry (default features, via .a),
        // matching egh.a(1, 1); featureSetSignalProvider and featureListSignalProvider both read
        // this combined set.
        featureSetProvider = egh.a(1, 1).b(allowedUrisProvider).a(DefaultFeaturesFactory.create()).a();
        featureSetSignalProvider = FeatureSetSignalFactory.create(BackgroundExecutorFactory.create(), contextProvider,
                featureSetProvider);
        appContextSignalProvider = AppContextSignalFactory.create(appContextProvider, BackgroundExecutorFactory.create());
        featureListSignalProvider = FeatureListSignalFactory.create(featureSetProvider);
        extrasProvider = ExtrasFactory.create(storageModule);
        extrasSignalProvider = ExtrasSignalFactory.create(BackgroundExecutorFactory.create(), extrasProvider);
        contextSignalProvider = ContextSignalFactory.create(contextProvider, BackgroundExecutorFactory.create());
        appInfoSignalProvider = AppInfoSignalFactory.create(applicationInfoProvider, packageInfoProvider);
        adUnitSignalProvider = AdUnitSignalFactory.create(application.applicationContextProvider, adUnitProvider);
        deviceSignalProvider = DeviceSignalFactory.create(deviceInfoProvider);
        requestClockSignalProvider = RequestClockSignalFactory.create(BackgroundExecutorFactory.create(),
                this.clockProvider);
        contextDetailsSignalProvider = ContextDetailsSignalFactory.create(BackgroundExecutorFactory.create(),
                contextProvider);
        // threadPoolProvider, like cookieStoreProvider, comes from preferenceModule plus the
        // environment, and feeds the pending key store, web view pool, bridge and click handler.
        this.threadPoolProvider = ThreadPoolFactory.create(preferenceModule, environmentProvider);
        keyStoreProvider = efz.a(PendingKeyFactory.create(this.threadPoolProvider, contextProvider,
                BackgroundExecutorFactory.create()));
        pendingValueSignalProvider = PendingValueSignalFactory.create(keyStoreProvider,
                (egl) BackgroundExecutorFactory.create());
        timeSourceSignalProvider = TimeSourceSignalFactory.create(BackgroundExecutorFactory.create(), contextProvider,
                application.timeSourceProvider);
        contextStateSignalProvider = ContextStateSignalFactory.create(BackgroundExecutorFactory.create(),
                contextProvider);
        executorSignalProvider = ExecutorSignalFactory.create(BackgroundExecutorFactory.create());
        localeSignalProvider = LocaleSignalFactory.create(application.localeInfoProvider,
                BackgroundExecutorFactory.create(), contextProvider);
        backgroundSignalProvider = BackgroundSignalFactory.create(BackgroundExecutorFactory.create());
        browserSignalProvider = BrowserSignalFactory.create(BackgroundExecutorFactory.create(),
                application.browserSettingsProvider);
        slotConfigSignalProvider = SlotConfigSignalFactory.create((egl) BackgroundExecutorFactory.create(),
                application.adSlotConfigProvider);
        cacheManagerProvider = efz.a(CacheManagerFactory.create(application.cacheConfigProvider));
        // The cache signal draws on the scheduled executor, the signal timeout and the cache
        // manager that rtbClientProvider also uses.
        cacheSignalProvider = CacheSignalFactory.create(BackgroundExecutorFactory.create(),
                application.scheduledExecutorProvider, DefaultFeaturesFactory.create(),
                application.signalTimeoutProvider, appContextProvider, this.clockProvider, cacheManagerProvider);
        // Last of the 26 sources collected in pluginSet below, where the first argument 26 equals
        // the number of .a entries; two of them, signalSourceProvider and
        // extraSignalSourceProvider, come from the application rather than this component.
        scheduledContextSignalProvider = ScheduledContextSignalFactory.create(contextProvider,
                application.scheduledExecutorProvider, (egl) BackgroundExecutorFactory.create());
        // All signal sources whose results are merged into the request bundle.
        pluginSet = egh.a(26, 0).a(packageInfoSignalProvider).a(adRegistrySignalProvider).a(slotSignalProvider)
                .a(clockSignalProvider).a(featureSetSignalProvider).a(appContextSignalProvider)
                .a(featureListSignalProvider).a(extrasSignalProvider).a(contextSignalProvider).a(appInfoSignalProvider)
                .a(adUnitSignalProvider).a(deviceSignalProvider).a(requestClockSignalProvider)
                .a(contextDetailsSignalProvider).a(pendingValueSignalProvider).a(timeSourceSignalProvider)
                .a(application.signalSourceProvider).a(contextStateSignalProvider)
                .a(application.extraSignalSourceProvider).a(executorSignalProvider).a(localeSignalProvider)
                .a(backgroundSignalProvider).a(browserSignalProvider).a(slotConfigSignalProvider)
                .a(cacheSignalProvider).a(scheduledContextSignalProvider).a();
        // bundleProvider merges the plugin set's results into a Bundle, and bundleStoreProvider
        // pairs it with the pipeline.
        bundleProvider = PluginCollectorFactory.create((egl<Executor>) (egl) BackgroundExecutorFactory.create(),
                pluginSet);
        bundleStoreProvider = efz.a(BundleStoreFactory.create(pipelineProvider, bundleProvider));
        stringStoreProvider = efz.a(StringStoreFactory.create(pipelineProvider, appContextProvider));
        // The event store gathers both earlier stores, the package and application info,
        // stringProvider and the cookie store; adLoader passes this provider itself rather than
        // its value.
        eventStoreProvider = efz.a(EventStoreFactory.create(pipelineProvider, bundleStoreProvider,
                application.timeSourceProvider, applicationInfoProvider, packageNameProvider,
                EventStoreConfigFactory.create(), packageInfoProvider, stringStoreProvider, this.cookieStoreProvider,
                stringProvider));
        contentUrlOptOutProvider = efz.a(ContentUrlOptOutSettingFactory.create(this.cookieStoreProvider));
        // viewabilityCheckerProvider is used both by adStateManagerProvider and by the render task
        // built in adLoader.
        viewabilityCheckerProvider = efz.a(ViewabilityCheckerFactory.create(listenerModule,
                application.mainExecutorProvider));
        adSlotLoadListener = AdSlotLoadListenerFactory.create(adSlotModule, adSlotProvider);
        requestLoadListener = efz.a(RequestLoadListenerFactory.create(requestProvider,
                (egl) BackgroundExecutorFactory.create()));
        schedulerLoadListener = efz.a(SchedulerLoadListenerFactory.create(adSchedulerProvider,
                (egl) BackgroundExecutorFactory.create()));
        networkLoadListeners = NetworkLoadListenersFactory.create(networkModule, networkListenerProvider,
                (egl) BackgroundExecutorFactory.create());
        moduleLoadListeners = ModuleLoadListenersFactory.create(listenerModule);
        viewInfoProvider = ViewInfoFactory.create(contextProvider);
        mediaStoreProvider = MediaStoreFactory.create(viewInfoProvider, application.mediaClockProvider);
        // The view renderer reads bundleStoreProvider, so the signal bundle is also available at
        // render time; viewRegistryProvider wraps it and backs the view load and view error
        // listeners.
        rendererProvider = ViewRendererFactory.create(contextProvider, bundleStoreProvider, viewTrackerProvider,
                mediaStoreProvider);
        viewRegistryProvider = efz.a(ViewRegistryFactory.create(rendererProvider));
        viewLoadListener = efz.a(ViewLoadListenerFactory.create(viewRegistryProvider,
                (egl) BackgroundExecutorFactory.create()));
        // Four single load listeners (.a) and two sets (.b), matching egh.a(4, 2); the result
        // feeds loadEventEmitterProvider.
        loadListeners = egh.a(4, 2).a(adSlotLoadListener).a(requestLoadListener).a(schedulerLoadListener)
                .b(networkLoadListeners).b(moduleLoadListeners).a(viewLoadListener).a();
        loadEventEmitterProvider = efz.a(LoadEventEmitterFactory.create(listenerModule, loadListeners));
        cacheStoreProvider = CacheStoreFactory.create(storageModule);
        // The state manager combines the viewability checker, registry id, installation id, app
        // context and cache store, and is passed to the render task in adLoader.
        adStateManagerProvider = efz.a(AdStateManagerFactory.create((egl) BackgroundExecutorFactory.create(),
                application.adFormatProvider, viewabilityCheckerProvider, application.timeSourceProvider,
                registryIdProvider, application.installationIdProvider, appContextProvider, cacheStoreProvider,
                application.mainExecutorProvider));
        // These three providers wrap constructor arguments and are shared by
        // recursiveRendererProvider and bannerHolderProvider.
        rendererSettingsProvider = RendererSettingsFactory.create(rendererSettings);
        storageFactory = StorageConfigFactory.create(storageModule);
        listenerModuleProvider = ListenerModuleFactory.create(listenerModule);
        egl recursiveRenderingConfig = application.renderingConfigProvider;
        recursiveRendererProvider = new RecursiveRendererFactory(recursiveRenderingConfig, rendererSettingsProvider,
                storageFactory, listenerModuleProvider);
        // One entry keyed by the string RecursiveRendererNative; the key string is how the
        // registry tells renderers apart.
        nativeRenderers = ((egc) ega.a(1).a("RecursiveRendererNative", recursiveRendererProvider)).a();
        // Provider of this component itself, handed to the third-party, RTB and first-party
        // renderers while the constructor is still running, so they must not use it until
        // construction completes.
        selfProvider = egb.a(this);
        egl<Context> thirdPartyContext = appContextProvider;
        egl thirdPartyVersionInfo = application.versionInfoProvider;
        thirdPartyRenderer = new ThirdPartyRendererFactory(thirdPartyContext, selfProvider, thirdPartyVersionInfo);
        // Both mediation adapters share pipelineProvider and mediationConfigProvider and differ
        // only in client and renderer: the application's third-party adapter here,
        // rtbClientProvider at 361.
        thirdPartyProvider = MediationAdapterFactory.create(pipelineProvider, application.mediationConfigProvider,
                application.thirdPartyAdapterProvider, thirdPartyRenderer);
        rtbClientProvider = RtbClientFactory.create(cacheManagerProvider);
        egl<Context> rtbContext = appContextProvider;
        rtbFactoryProvider = new RtbRendererFactory(rtbContext, selfProvider);
        rtbAdapterProvider = MediationAdapterFactory.create(pipelineProvider, application.mediationConfigProvider,
                rtbClientProvider, rtbFactoryProvider);
        // Two entries keyed ThirdPartyRenderer and RtbRendererNative, matching ega.a(2).
        rendererMap = ((egc) ((egc) ega.a(2).a("ThirdPartyRenderer", thirdPartyProvider))
                .a("RtbRendererNative", rtbAdapterProvider)).a();
        egl jsEngineContext = application.applicationContextProvider;
        jsEngineProvider = egi.a(new JsEngineFactory(jsEngineContext));
        egl jsLoaderMainExecutor = application.mainExecutorProvider;
        BackgroundExecutorFactory jsLoaderBackground = BackgroundExecutorFactory.create();
        // The JS loader depends on jsEngineProvider, so the engine is built first; the bridge at
        // 388 takes the loader.
        jsLoaderProvider = egi.a(new JsLoaderFactory(jsEngineProvider, jsLoaderMainExecutor, (egl) jsLoaderBackground));
        resourceMapProvider = ResourceMapFactory.create(application.resourceConfigProvider);
        // The pool draws on httpClientProvider and resourceMapProvider; webViewHolderProvider at
        // 379 takes this pool.
        this.webViewPoolProvider = efz.a(WebViewPoolFactory.create(JsConfigFactory.create(), appContextProvider,
                this.clockProvider, this.threadPoolProvider, application.timeSourceProvider,
                application.webViewCacheProvider, httpClientProvider, resourceMapProvider,
                WebViewSettingsFactory.create()));
        egl<Context> holderContext = appContextProvider;
        egl<RequestClock> holderClock = this.clockProvider;
        egl holderVersionInfo = application.versionInfoProvider;
        egl<WebViewPool> holderWebViewPool = this.webViewPoolProvider;
        webViewHolderProvider = efz.a(new WebViewHolderFactory(holderContext, holderClock, holderVersionInfo,
                holderWebViewPool));
        egl<Context> bridgeContext = appContextProvider;
        egl<ThreadPool> bridgeThreadPool = this.threadPoolProvider;
        egl bridgeTimeSource = application.timeSourceProvider;
        egl bridgeWebViewCache = application.webViewCacheProvider;
        BackgroundExecutorFactory bridgeBackground = BackgroundExecutorFactory.create();
        egl<RequestClock> bridgeClock = this.clockProvider;
        egl bridgeScheduledExecutor = application.scheduledExecutorProvider;
        bridgeProvider = new JsBridgeFactory(bridgeContext, jsLoaderProvider, bridgeThreadPool, bridgeTimeSource,
                bridgeWebViewCache, httpClientProvider, (egl) bridgeBackground, bridgeClock, webViewHolderProvider,
                bridgeScheduledExecutor);
        BackgroundExecutorFactory bridgeLoaderBackground = BackgroundExecutorFactory.create();
        // Both the bridge loader and the router receive bridgeProvider, and the router also takes
        // the loader, so this order is fixed: bridge, loader, router, then the first-party
        // renderer.
        bridgeFactoryProvider = new BridgeLoaderFactory((egl) bridgeLoaderBackground, bridgeProvider);
        BackgroundExecutorFactory bridgeRouterBackground = BackgroundExecutorFactory.create();
        bridgeRouterProvider = new BridgeRouterFactory(bridgeRouterBackground, bridgeProvider, bridgeFactoryProvider);
        BackgroundExecutorFactory firstPartyBackground = BackgroundExecutorFactory.create();
        firstPartyRendererProvider = new FirstPartyRendererFactory(selfProvider, firstPartyBackground,
                bridgeRouterProvider);
        // Single entry keyed FirstPartyRenderer.
        firstPartyProvider = ((egc) ega.a(1).a("FirstPartyRenderer", firstPartyRendererProvider)).a();
        egl bannerRenderingConfig = application.renderingConfigProvider;
        egl bannerResourceConfig = application.resourceConfigProvider;
        bannerHolderProvider = efz.a(new BannerRendererRegistryFactory(bannerRenderingConfig, storageFactory,
                listenerModuleProvider, rendererSettingsProvider, bannerResourceConfig));
        egl<AdContext> registryAdContext = this.adContextProvider;
        // The registry joins the three name-keyed renderer maps, the banner registry and the ad
        // context; adLoader is its only reader in this class.
        rendererRegistry = efz.a(new RendererRegistryFactory(nativeRenderers, rendererMap, firstPartyProvider,
                bannerHolderProvider, registryAdContext));
        objectListener = efz.a(ObjectListenerFactory.create(requestProvider, (egl) BackgroundExecutorFactory.create()));
        // One objectListener, none of the set kind, matching egh.a(1, 0); the dispatcher built
        // from it is passed to adLoader.
        objectListeners = egh.a(1, 0).a(objectListener).a();
        listenerDispatcherProvider = efz.a(ListenerDispatcherFactory.create(objectListeners));
        egl<Context> clickContext = appContextProvider;
        egl clickVersionInfo = application.versionInfoProvider;
        egl<ThreadPool> clickThreadPool = this.threadPoolProvider;
        egl clickTimeSource = application.timeSourceProvider;
        egl clickWebViewCache = application.webViewCacheProvider;
        JsConfigFactory clickJsConfig = JsConfigFactory.create();
        clickProvider = efz.a(new ClickHandlerFactory(clickContext, clickVersionInfo, clickThreadPool, clickTimeSource,
                clickWebViewCache, clickJsConfig));
        BackgroundExecutorFactory clickFutureBackground = BackgroundExecutorFactory.create();
        // clickOutcomeProvider wraps the click handler with a background executor and is returned
        // by clickOutcomeFuture.
        clickOutcomeProvider = efz.a(new ClickFutureFactory(clickProvider, clickFutureBackground));
        networkImpressionListeners = NetworkImpressionListenersFactory.create(networkModule, networkListenerProvider,
                (egl) BackgroundExecutorFactory.create());
        moduleImpressionListeners = ModuleImpressionListenersFactory.create(listenerModule);
        // Config-side listeners pair adsConfig with adRegistry; request, scheduler and view
        // listeners pair their source with a background executor, and the network and module
        // variants come from networkModule or listenerModule.
        configOpenListener = ConfigOpenListenerFactory.create(adsConfig, adRegistry);
        networkOpenListeners = NetworkOpenListenersFactory.create(networkModule, networkListenerProvider,
                (egl) BackgroundExecutorFactory.create());
        moduleOpenListeners = ModuleOpenListenersFactory.create(listenerModule);
        configExternalListener = ConfigExternalListenerFactory.create(adsConfig, adRegistry);
        requestExternalListener = efz.a(RequestExternalListenerFactory.create(requestProvider,
                (egl) BackgroundExecutorFactory.create()));
        networkExternalListeners = NetworkExternalListenersFactory.create(networkModule, networkListenerProvider,
                (egl) BackgroundExecutorFactory.create());
        moduleExternalListeners = ModuleExternalListenersFactory.create(listenerModule);
        configVisibilityListener = ConfigVisibilityListenerFactory.create(adsConfig, adRegistry);
        requestVisibilityListener = efz.a(RequestVisibilityListenerFactory.create(requestProvider,
                (egl) BackgroundExecutorFactory.create()));
        networkVisibilityListeners = NetworkVisibilityListenersFactory.create(networkModule, networkListenerProvider,
                (egl) BackgroundExecutorFactory.create());
        moduleVisibilityListeners = ModuleVisibilityListenersFactory.create(listenerModule);
        moduleDisposeListeners = ModuleDisposeListenersFactory.create(listenerModule);
        configErrorListener = efz.a(ConfigErrorListenerFactory.create(adsConfig, adRegistry));
        requestErrorListener = efz.a(RequestErrorListenerFactory.create(requestProvider,
                (egl) BackgroundExecutorFactory.create()));
        schedulerErrorListener = efz.a(SchedulerErrorListenerFactory.create(adSchedulerProvider,
                (egl) BackgroundExecutorFactory.create()));
        networkErrorListeners = NetworkErrorListenersFactory.create(networkModule, networkListenerProvider,
                (egl) BackgroundExecutorFactory.create());
        moduleErrorListeners = ModuleErrorListenersFactory.create(listenerModule);
        extraErrorListeners = ExtraErrorListenersFactory.create(listenerModule);
        viewErrorListener = efz.a(ViewErrorListenerFactory.create(viewRegistryProvider,
                (egl) BackgroundExecutorFactory.create()));
        networkAppEventListeners = NetworkAppEventListenersFactory.create(networkModule, networkListenerProvider,
                (egl) BackgroundExecutorFactory.create());
        moduleAppEventListeners = ModuleAppEventListenersFactory.create(listenerModule);
        // Two listener sets and no single listeners, matching egh.a(0, 2).
        appEventListeners = egh.a(0, 2).b(networkAppEventListeners).b(moduleAppEventListeners).a();
        appEventDispatcherProvider = efz.a(AppEventDispatcherFactory.create(appEventListeners));
        activityListeners = ActivityListenersFactory.create(listenerModule);
        lifecycleCallbacks = LifecycleCallbacksFactory.create(listenerModule);
        metadataListeners = MetadataListenersFactory.create(listenerModule);
        moduleSessionListeners = ModuleSessionListenersFactory.create(listenerModule);
        // One set, matching egh.a(0, 1); it is the only input to reporterProvider.
        sessionListeners = egh.a(0, 1).b(moduleSessionListeners).a();
        reporterProvider = efz.a(SessionReporterFactory.create(sessionListeners));
    }

    /**
     * Builds a cookie store from the current environment value on each call, separate from
     * cookieStoreProvider; adLoader calls it twice, so the store-setting and content-vertical
     * handlers each get their own instance.
     */
    private final CookieStore cookieStore() {
        return CookieStoreFactory.provide(preferenceModule, environmentProvider.a());
    }

    /**
     * Builds a new loader on every call; only the provider-backed parts may be shared across
     * calls, while the emitter, loaders, clocks and JS setting handlers are constructed fresh each
     * time.
     */
    @Override
    public final AdLoader<NativeAdResult> adLoader() {
        // The click emitter gets six listeners in this order: config, request, web view,
        // scheduler, network, content, matching dov.b(6). The JS setting handlers map five names
        // (setCookie, setRenderInBrowser, storeSetting, contentUrlOptedOutSetting,
        // contentVerticalOptedOutSetting) to handlers; the fourth is the shared
        // contentUrlOptOutProvider value, the rest are new objects. The render task combines
        // pipeline, viewability, load events, state manager and the renderer registry.
        return AdLoaderFactory.create(RequestTaskFactory.create(new ClickEventEmitter(((doy) ((doy) ((doy) ((doy) ((doy) ((doy) dov.b(6).a(ConfigClickListenerFactory.provide(adsConfig, adRegistry.a())))
                .a((Holder<ClickListener>) requestClickListener.a())).a((Holder<ClickListener>) webViewClickListener.a())).a((Holder<ClickListener>) schedulerClickListener.a())).a(NetworkClickListenerFactory.provide(networkModule, networkListenerProvider.a(), BackgroundExecutorFactory.provide())))
                .a((Holder<ClickListener>) contentClickListener.a())).a()), RequestClockFactory.provide(storageModule),
                new RenderSessionLoader(TimeoutConfigFactory.provide(), BackgroundExecutorFactory.provide(),
                        ContextInfoFactory.provide(appContextProvider.a()), efz.b(sessionProvider)),
                BackgroundExecutorFactory.provide(),
                (ScheduledExecutorService) application.scheduledExecutorProvider.a(), viewTrackerProvider.a()),
                new RequestContextLoader(ContextFactory.provide(preferenceModule, environmentProvider.a()),
                        AppModuleInfoFactory.provide(application.appModule), RequestClockFactory.provide(storageModule),
                        BackgroundExecutorFactory.provide()), eventStoreProvider,
                RequestClockFactory.provide(storageModule), pipelineProvider.a(),
                new JsSettingHandlers(dow.a("setCookie", new SetCookieHandler(appContextProvider.a()), "setRenderInBrowser",
                        new RenderInBrowserHandler((BrowserRenderSettings) application.browserSettingsProvider.a()),
                        "storeSetting", new StoreSettingHandler(cookieStore()), "contentUrlOptedOutSetting",
                        contentUrlOptOutProvider.a(), "contentVerticalOptedOutSetting",
                        new ContentVerticalOptOutHandler(cookieStore()))),
                AdRenderTaskFactory.create(pipelineProvider.a(), viewabilityCheckerProvider.a(),
                        loadEventEmitterProvider.a(), adStateManagerProvider.a(), (RendererRegistry) rendererRegistry.a(),
                        BackgroundExecutorFactory.provide(),
                        (ScheduledExecutorService) application.scheduledExecutorProvider.a()),
                listenerDispatcherProvider.a(),
                threadModule);
    }

    @Override
    public final LoadEventEmitter loadEventEmitter() {
        // Returns the value from the same provider that the loader graph uses.
        return loadEventEmitterProvider.a();
    }

    @Override
    public final ResultFuture<ClickOutcome> clickOutcomeFuture() {
        return clickOutcomeProvider.a();
    }

    @Override
    public final FormatComponent formatComponent(RequestModule requestModule, ContextModule contextModule,
            FormatModule formatModule) {
        // Each module goes through ege.a before the child component is built.
        ege.a(requestModule);
        ege.a(contextModule);
        ege.a(formatModule);
        // The child receives this parent, so it can reach the package-visible providers declared
        // above.
        return new FormatComponentImpl(this, requestModule, contextModule, formatModule);
    }

    @Override
    public final ViewComponent viewComponent(RequestModule requestModule, ContextModule contextModule,
            ViewModule viewModule) {
        ege.a(requestModule);
        ege.a(contextModule);
        ege.a(viewModule);
        // Built the same way as formatComponent, with a ViewModule in place of the FormatModule.
        return new ViewComponentImpl(this, requestModule, contextModule, viewModule);
    }

    AdRendererComponent(AppComponent appComponent, RendererSettings rendererSettings, AdsConfigModule adsConfig,
            AdSlotModule adSlotModule, WebViewModule webViewModule, NetworkModule networkModule,
            ListenerModule listenerModule, StorageModule storageModule, PreferenceModule preferenceModule,
            LogWriter threadModule, DeviceInfo deviceInfo, ConstructorMarker marker) {
        // The marker argument is not used; the call forwards the other arguments to the private
        // constructor in the same order.
        this(appComponent, rendererSettings, adsConfig, adSlotModule, webViewModule, networkModule, listenerModule,
                storageModule, preferenceModule, threadModule, deviceInfo);
    }
}
