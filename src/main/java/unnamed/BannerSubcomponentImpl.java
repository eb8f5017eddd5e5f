/*
 * Builds and hands out the objects for one banner scope, as a child of BannerComponentImpl, whose
 * providers, modules and contexts it reads through appComponent and appComponent.appComponent. The
 * constructor stores its inputs, creates three modules and then calls initialize. initialize
 * assigns one ValueProvider per field in dependency order, each built from providers assigned
 * before it and from the parent's providers, and many fields merge parent and local contributors
 * into sets through ProviderSets. Most public accessors return the value of one such provider.
 * stateSnapshot, launcher and eventTracker assemble their result at call time, and sessionState
 * and uiDriver rebuild the session plugins and launch arguments inline from static provide methods
 * instead of reading the matching fields.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

final class BannerSubcomponentImpl extends BannerSubcomponent {
  /**
   * Parent component. Its provider fields feed most bindings here, and its own appComponent field
   * reaches providers one level higher, such as clockProvider, executorProvider and contextModule.
   */
  private final BannerComponentImpl appComponent;

  /**
   * Set by its field initializer, which Java runs before the constructor body, so it already holds
   * a module when initialize passes it to HolderProviders for uiDriverProvider.
   */
  private final ScreenRouterModule screenRouterModule = new ScreenRouterModule();

  /**
   * Scope context given to many factories built in initialize (ScreenRouterFactory,
   * SessionStateHolder, LauncherHolderFactory and others), and read directly by uiDriver through
   * screenRouter().
   */
  private final ComponentContext actCtx;

  private final ConfigModule configModule;

  /**
   * Holds the ObserverModule that initialize hands to ObserverProviders when it builds
   * cacheObserverProvider.
   */
  private final ObserverModule cacheRegistry;

  private final LoggerModule loggerModule;

  private final AnalyticsModule analyticsModule;

  /**
   * Like every ValueProvider field below, this is not final and is assigned only inside
   * initialize, which the constructor calls.
   */
  private ValueProvider<PrefsStore> prefsStoreProvider;

  private ValueProvider<HttpClient> httpClientProvider;

  private ValueProvider<JSONObject> jsonObjectProvider;

  private ValueProvider<ClockSource> bindClockSourceProvider;

  private ValueProvider<SessionConfig> sessionConfigProvider;

  private ValueProvider<UserProfile> bindUserProfileProvider;

  private ValueProvider<ContentLoader> contentLoaderProvider;

  private ValueProvider<Set<Holder<EventListener>>> contentEventListenersProvider;

  private ValueProvider<ScreenRouter> screenRouterProvider;

  private ValueProvider<ScreenRouterListener> screenRouterListenerProvider;

  private ValueProvider<Holder<EventListener>> uiDriverProvider;

  private ValueProvider<Set<Holder<EventListener>>> eventListenersProvider;

  private ValueProvider<TokenStore> bindTokenStoreProvider;

  private ValueProvider<LogWriter> apiLogWriterProvider;

  private ValueProvider<AuthSession> bindAuthSessionProvider;

  private ValueProvider<Holder<CredentialListener>> bindCredentialProvider;

  private ValueProvider<Set<Holder<CredentialListener>>> credentialListenersProvider;

  private ValueProvider<AuthClient> bindAuthClientProvider;

  private ValueProvider<Holder<TaskRunner>> bindWorkerProvider;

  private ValueProvider<Set<Holder<TaskRunner>>> taskRunnersProvider;

  private ValueProvider<CredentialStore> bindCredentialStoreProvider;

  private ValueProvider<SyncScheduler> syncSchedulerProvider;

  private ValueProvider<Holder<ActionHandler>> bindActionWatcherProvider;

  private ValueProvider<Holder<ActionHandler>> bindNavigationProvider;

  private ValueProvider<Set<Holder<ActionHandler>>> contentActionHandlersProvider;

  private ValueProvider<Set<Holder<ActionHandler>>> actionHandlersProvider;

  private ValueProvider<RequestQueue> bindApiClientProvider;

  private ValueProvider<Theme> themeProvider;

  private ValueProvider<Holder<DeviceProbe>> deviceProbeProvider;

  private ValueProvider<Set<Holder<DeviceProbe>>> deviceProbesProvider;

  private ValueProvider<DeviceInfo> bindDeviceInfoProvider;

  private ValueProvider<Set<Holder<Interceptor>>> interceptorsProvider;

  private ValueProvider<UrlBuilder> urlBuilderProvider;

  private ValueProvider<FeatureFlags> featureFlagsProvider;

  private ValueProvider<Telemetry> telemetryProvider;

  private ValueProvider<Holder<CacheObserver>> cacheObserverProvider;

  private ValueProvider<Set<Holder<CacheObserver>>> cacheObserversProvider;

  private ValueProvider<Cache> bindMetricsProvider;

  private ValueProvider<Set<Holder<ClipboardSource.Listener>>> clipboardListenersProvider;

  private ValueProvider<Clipboard> clipboardProvider;

  private ValueProvider<Set<Holder<SessionPlugin>>> featureFlagPluginsProvider;

  private ValueProvider<Holder<SessionPlugin>> syncPluginProvider;

  private ValueProvider<Holder<SessionPlugin>> sessionStatePluginProvider;

  private ValueProvider<Holder<SessionPlugin>> authSessionPluginProvider;

  private ValueProvider<Set<Holder<SessionPlugin>>> sessionPluginsProvider;

  private ValueProvider<SessionState> bindSessionStateProvider;

  private ValueProvider<String> deviceNameProvider;

  private ValueProvider<LaunchArgs> launchArgsProvider;

  private ValueProvider<Preferences> preferencesProvider;

  private ValueProvider<View> viewProvider;

  private ValueProvider<ViewConfig> viewConfigProvider;

  private ValueProvider<Navigator> navigatorProvider;

  /**
   * Declared with a raw type, so get() on it yields Object. It is only passed on to
   * LauncherHolderFactory when launcherProvider is built.
   */
  private ValueProvider launcherImplProvider;

  /**
   * Read only as the last argument of NavigatorFactory. launcher() builds its result through
   * uiDriver and does not call this provider.
   */
  private ValueProvider<Launcher> launcherProvider;

  private ValueProvider<Set<Holder<ModuleBinding>>> moduleSetProvider;

  private ValueProvider<Reporter> errorProvider;

  private ValueProvider<BackgroundWorker> backgroundWorkerProvider;

  private ValueProvider<Holder<ModuleBinding>> schedulerBindingProvider;

  private ValueProvider<Set<Holder<ModuleBinding>>> contentBindingsProvider;

  private ValueProvider<Set<Holder<ModuleBinding>>> moduleBindingsProvider;

  private ValueProvider<LoginService> bindLoginServiceProvider;

  private ValueProvider<Analytics> analyticsProvider;

  private ValueProvider<Logger> loggerProvider;

  private ValueProvider<Holder<RouteListener>> routeListenerProvider;

  private ValueProvider<Set<Holder<RouteListener>>> routeListenersProvider;

  private ValueProvider<Router> routerProvider;

  private ValueProvider<PermissionChecker> permissionCheckerProvider;

  /**
   * initialize receives the configModule and actCtx parameters directly, not the fields, so it
   * sees the same values either way.
   */
  BannerSubcomponentImpl(BannerComponentImpl appComponent, ConfigModule configModule,
      ComponentContext actCtx) {
    this.appComponent = appComponent;
    this.actCtx = actCtx;
    this.configModule = configModule;
    this.cacheRegistry = new ObserverModule();
    this.loggerModule = new LoggerModule();
    this.analyticsModule = new AnalyticsModule();

    // Must stay after the three module assignments, because initialize passes cacheRegistry,
    // loggerModule and analyticsModule into provider factories. Calling it earlier would hand them
    // null, since Java passes each field's current value.
    initialize(configModule, actCtx);

  }

  /**
   * Rebuilds the plugin set on every call from the same sources, in the same order, as
   * sessionPluginsProvider: three parent holders, three parent sets, the fallback holder,
   * feature-flag plugins, then sync, session-state and auth-session holders. Here the sets come
   * from getSignalProviders, ClockLogic and ClockFactory, and the local plugins come from static
   * provide calls, which read featureFlagsProvider, syncSchedulerProvider and
   * bindAuthSessionProvider at call time. The result does not go through bindSessionStateProvider.
   */
  private SessionState sessionState() {
    return SessionStateHolder.provide(
        actCtx,
        HashSetBuilder.<Holder<SessionPlugin>>withExpectedSize(11)
    .add( (Holder<SessionPlugin>) appComponent.appSessionPluginProvider.get() )
    .add( (Holder<SessionPlugin>) appComponent.sharedSessionPluginProvider.get() )
    .add( (Holder<SessionPlugin>) appComponent.defaultSessionPluginProvider.get() )
    .addAll( appComponent.getSignalProviders() )
    .addAll( ClockLogic.provide(appComponent.cache) )
    .addAll( ClockFactory.provide(appComponent.cache) )
    .add( (Holder<SessionPlugin>) appComponent.fallbackSessionPluginProvider.get() )
    .addAll( FeatureFlagPluginsFactory.provide(actCtx, featureFlagsProvider.get()) )
    .add( SyncPluginFactory.provide(actCtx, syncSchedulerProvider.get()) )
    .add(
        SessionStateFactory.provide(
        actCtx,
          (Context) appComponent.packageContext.get(),
          ContextProviders.provide(appComponent.appComponent.contextModule),
          HttpClientProviders.provide(configModule),
          TimerProviders.provide(appComponent.settings)
        )
    )
    .add(PluginProviders.provide(bindAuthSessionProvider.get(), EmptyProviders.provide()) )
    .build()
    );
  }

  /**
   * Order matters throughout: each statement captures the provider objects held by earlier fields.
   * For example, jsonObjectProvider needs httpClientProvider and bindClockSourceProvider needs
   * both, so moving either line above its inputs would wire in null.
   */
  private void initialize(final ConfigModule configModule, final ComponentContext actCtx) {
      // Reads preferencesSourceProvider from the grandparent component, reached through
      // appComponent.appComponent.
      this.prefsStoreProvider = CachedProviders.of(PrefsProviders.create(
          appComponent.appComponent.preferencesSourceProvider));
      // httpClientProvider, apiLogWriterProvider and deviceNameProvider come straight from
      // configModule and, unlike most providers here, are not wrapped in CachedProviders.of.
      this.httpClientProvider = HttpClientProviders.create(
          configModule);
      this.jsonObjectProvider = CachedProviders.of(JsonObjectProviders.create(
          httpClientProvider));
      this.bindClockSourceProvider = CachedProviders.of(ClockProviders.create(
          httpClientProvider,
          appComponent.appComponent.clockProvider,
          jsonObjectProvider,
          ClockHolder.create()));
      this.sessionConfigProvider = CachedProviders.of(SessionConfigProviders.create(
          appComponent.appContext,
          bindClockSourceProvider));
      // The (ValueProvider) casts on EmptyProviders.create() drop its generic type so it fits each
      // factory's parameter. The same pattern recurs for the other holder and set factories below.
      this.bindUserProfileProvider = CachedProviders.of(
      UserProfileProviders.create(bindClockSourceProvider, prefsStoreProvider, (ValueProvider) EmptyProviders.create())
      );
      // Many providers below depend on contentLoaderProvider: the content event listeners, action
      // handlers and bindings, plus permissionCheckerProvider and eventTracker.
      this.contentLoaderProvider = CachedProviders.of(ContentLoaderProviders.create(
          prefsStoreProvider,
          sessionConfigProvider,
          appComponent.appComponent.executorProvider,
          bindUserProfileProvider,
          appComponent.appComponent.contentConfigProvider));
      this.contentEventListenersProvider = CachedProviders.of(ContentProviders.create(
          contentLoaderProvider, (ValueProvider) EmptyProviders.create(), jsonObjectProvider));
      // Created with new and not wrapped. The same instance feeds screenRouterListenerProvider,
      // syncSchedulerProvider and launcherImplProvider.
      this.screenRouterProvider = new ScreenRouterFactory(actCtx);
      this.screenRouterListenerProvider = ScreenRouterProviders.create(screenRouterProvider);
      this.uiDriverProvider = HolderProviders.create(screenRouterModule, screenRouterListenerProvider);

      // The counts passed to builder match the calls that follow: one addProvider and three
      // addSetProvider. Adding or removing a contributor should change them to match.
      this.eventListenersProvider = ProviderSets.<Holder<EventListener>>builder(1, 3).addSetProvider(
          appComponent.appEventListenersProvider).addSetProvider(appComponent.sharedEventListenersProvider).addSetProvider(
          contentEventListenersProvider).addProvider(uiDriverProvider).build();
      // TokenStore is built from the merged event-listener set, so it takes in parent, content and
      // screen-router listeners alike.
      this.bindTokenStoreProvider = CachedProviders.of(TokenStoreFactory.create(
          eventListenersProvider));
      this.apiLogWriterProvider = AuthProviders.create(
          configModule);
      // Shared by four holders built below (credential, worker, navigation and auth-session
      // plugin), and also read by sessionState() at call time.
      this.bindAuthSessionProvider = CachedProviders.of(
          AuthSessionProviders.create(apiLogWriterProvider,
              httpClientProvider,
              appComponent.storageProvider));
      this.bindCredentialProvider =
         CredentialSourceProviders.create(bindAuthSessionProvider, (ValueProvider) EmptyProviders.create());
      // builder(2, 2) matches two single holders and two parent sets.
      this.credentialListenersProvider = ProviderSets.<Holder<CredentialListener>>builder(2, 2)
          .addProvider(appComponent.appCredentialListenerProvider)
          .addSetProvider(appComponent.appCredentialListenersProvider)
          .addSetProvider(appComponent.sharedCredentialListenersProvider)
          .addProvider(bindCredentialProvider).build();
      this.bindAuthClientProvider = CachedProviders.of(
          AuthClientProviders.create(credentialListenersProvider)
      );
      this.bindWorkerProvider = TaskProviders.create(bindAuthSessionProvider, (ValueProvider) EmptyProviders.create());
      // builder(3, 2) matches three single holders (two parent holders and bindWorkerProvider) and
      // two parent sets.
      this.taskRunnersProvider = ProviderSets.<Holder<TaskRunner>>builder(3, 2)
          .addProvider(appComponent.appTaskRunnerProvider)
          .addProvider(appComponent.sharedTaskRunnerProvider)
          .addSetProvider(appComponent.appTaskRunnersProvider)
          .addSetProvider(appComponent.sharedTaskRunnersProvider)
          .addProvider(bindWorkerProvider).build();
      this.bindCredentialStoreProvider = CachedProviders.of(
         CredentialStoreProviders.create(taskRunnersProvider)
      );
      // The scheduler takes screenRouterProvider and the grandparent clockProvider, and it feeds
      // both bindActionWatcherProvider and syncPluginProvider.
      this.syncSchedulerProvider = CachedProviders.of(new SyncSchedulerFactory(
          appComponent.appContext,
          screenRouterProvider,
          httpClientProvider,
          appComponent.appComponent.clockProvider)
      );
      this.bindActionWatcherProvider = new ActionWatcherProviders(actCtx, syncSchedulerProvider);
      this.bindNavigationProvider =
          ActionProviders.create(bindAuthSessionProvider, (ValueProvider) EmptyProviders.create());
      this.contentActionHandlersProvider = CachedProviders.of(ActionHandlerProviders.create(
          contentLoaderProvider, (ValueProvider) EmptyProviders.create(), jsonObjectProvider));
      // builder(4, 3): four single handlers (two parent handlers, the action watcher and
      // navigation) and three sets (two parent sets plus contentActionHandlersProvider).
      this.actionHandlersProvider = ProviderSets.<Holder<ActionHandler>>builder(4, 3)
          .addProvider(appComponent.appActionHandlerProvider)
          .addProvider(appComponent.sharedActionHandlerProvider)
          .addSetProvider(appComponent.appActionHandlersProvider)
          .addSetProvider(appComponent.sharedActionHandlersProvider)
          .addProvider(bindActionWatcherProvider)
          .addProvider(bindNavigationProvider)
          .addSetProvider(contentActionHandlersProvider).build();
      this.bindApiClientProvider = CachedProviders.of(
          RequestQueueProviders.create(actionHandlersProvider));
      this.themeProvider = CachedProviders.of(ThemeProviders.create(
          httpClientProvider,
          appComponent.storageProvider));
      // Built from themeProvider and merged with the parent's device probes into the set that
      // DeviceInfo consumes.
      this.deviceProbeProvider = DeviceProbeProviders.create(themeProvider, (ValueProvider) EmptyProviders.create());
      this.deviceProbesProvider = ProviderSets.<Holder<DeviceProbe>>builder(1, 1)
          .addSetProvider(appComponent.appDeviceProbesProvider).addProvider(deviceProbeProvider).build();
      this.bindDeviceInfoProvider = CachedProviders.of(
      DeviceInfoProviders.create(deviceProbesProvider)
      );
      // Only the parent's interceptor set contributes, hence builder(0, 1).
      this.interceptorsProvider = ProviderSets.<Holder<Interceptor>>builder(0, 1)
          .addSetProvider(appComponent.appInterceptorsProvider).build();
      this.urlBuilderProvider = CachedProviders.of(InterceptorProviders.create(
          interceptorsProvider
      ));
      // Must follow bindApiClientProvider and urlBuilderProvider, which it consumes.
      // featureFlagPluginsProvider, moduleSetProvider and sessionState() read it later.
      this.featureFlagsProvider = CachedProviders.of(
          FeatureFlagsProviders.create(httpClientProvider, bindApiClientProvider, urlBuilderProvider));
      this.telemetryProvider = CachedProviders.of(
          TelemetryProviders.create(bindAuthClientProvider)
      );
      // Pairs the local ObserverModule with telemetry, which in turn depends on the auth client
      // built from the credential listeners.
      this.cacheObserverProvider = ObserverProviders.create(cacheRegistry, telemetryProvider);
      this.cacheObserversProvider = ProviderSets.<Holder<CacheObserver>>builder(1, 1)
          .addSetProvider(appComponent.appCacheObserversProvider).addProvider(cacheObserverProvider).build();
      this.bindMetricsProvider = CachedProviders.of(CacheProviders.create(
          cacheObserversProvider
      ));
      // As with the interceptors, only the parent's clipboard listener set contributes.
      this.clipboardListenersProvider = ProviderSets.<Holder<ClipboardSource.Listener>>builder(0, 1)
          .addSetProvider(appComponent.appClipboardListenersProvider).build();
      this.clipboardProvider = CachedProviders.of(
            ClipboardProviders.create(clipboardListenersProvider) );
      this.featureFlagPluginsProvider = new FeatureFlagPluginsFactory(actCtx, featureFlagsProvider);
      this.syncPluginProvider = new SyncPluginFactory(actCtx, syncSchedulerProvider);
      // Unlike the inline path in sessionState(), this factory gets the parent's packageContext,
      // clockProvider and appExecutor as providers and reads them later.
      this.sessionStatePluginProvider = new SessionStateFactory(actCtx, appComponent.packageContext,
          appComponent.appComponent.clockProvider, httpClientProvider, appComponent.appExecutor);
      this.authSessionPluginProvider = PluginProviders.create(bindAuthSessionProvider, (ValueProvider) EmptyProviders.create());
      // builder(7, 4): seven single holders and four sets. The order follows the one rebuilt in
      // sessionState(), so keep the two in step when a plugin source is added.
      this.sessionPluginsProvider = ProviderSets.<Holder<SessionPlugin>>builder(7, 4)
          .addProvider(appComponent.appSessionPluginProvider)
          .addProvider(appComponent.sharedSessionPluginProvider)
          .addProvider(appComponent.defaultSessionPluginProvider)
          .addSetProvider(appComponent.appSessionPluginsProvider)
          .addSetProvider(appComponent.sharedSessionPluginsProvider)
          .addSetProvider(appComponent.defaultSessionPluginsProvider)
          .addProvider(appComponent.fallbackSessionPluginProvider)
          .addSetProvider(featureFlagPluginsProvider)
          .addProvider(syncPluginProvider)
          .addProvider(sessionStatePluginProvider)
          .addProvider(authSessionPluginProvider).build();
      // Wraps the merged plugin set into SessionState for this scope. launchArgsProvider consumes
      // it.
      this.bindSessionStateProvider = new SessionStateHolder(actCtx, sessionPluginsProvider);
      this.deviceNameProvider = DeviceNameProviders.create(configModule);
      // Takes the same five inputs, in the same order, that uiDriver passes to new LaunchArgs.
      // There they come from static provide calls and a fresh sessionState().
      this.launchArgsProvider = LaunchArgsProviders.create(
          apiLogWriterProvider,
          httpClientProvider,
          bindTokenStoreProvider,
          bindSessionStateProvider,
          deviceNameProvider);
      this.preferencesProvider = new PreferencesFactory(actCtx);
      this.viewProvider = new ViewFactory(actCtx);
      this.viewConfigProvider = new ViewConfigFactory(actCtx);
      // Left without a delegate for now. It is handed to launcherImplProvider below, and
      // setDelegate fills it once launcherProvider exists.
      this.navigatorProvider = new DelegatingProvider<>();
      // Captures navigatorProvider itself, not a navigator, so building this factory does not need
      // the delegate to be set.
      this.launcherImplProvider = new LauncherImplFactory(
          launchArgsProvider,
          appComponent.packageContext,
          preferencesProvider,
          viewProvider,
          screenRouterProvider,
          viewConfigProvider,
          appComponent.launcherConfigProvider,
          bindDeviceInfoProvider,
          navigatorProvider,
          appComponent.appComponent.executorProvider);
      this.launcherProvider = new LauncherHolderFactory(actCtx, launcherImplProvider);
      // The navigator needs the launcher, which itself needs the navigator, so it is wired in afterwards.
      DelegatingProvider.setDelegate(navigatorProvider, new NavigatorFactory(
          appComponent.packageContext,
          appComponent.navigationStyleProvider,
          appComponent.appExecutor,
          launcherProvider));
      // Module set contributions are chosen from feature flags, so this must follow
      // featureFlagsProvider.
      this.moduleSetProvider = new ModuleSetFactory(actCtx, featureFlagsProvider);
      this.errorProvider = new ReporterFactory(
          actCtx,
          appComponent.appContext,
          appComponent.appExecutor);
      // The background worker is built from errorProvider's Reporter and backs
      // schedulerBindingProvider.
      this.backgroundWorkerProvider = CachedProviders.of(new BackgroundWorkerFactory(
          errorProvider));
      this.schedulerBindingProvider = new SchedulerFactory(actCtx, backgroundWorkerProvider, (ValueProvider) EmptyProviders.create());
      this.contentBindingsProvider = CachedProviders.of(BindingProviders.create(
          contentLoaderProvider, (ValueProvider) EmptyProviders.create(), jsonObjectProvider));
      // builder(1, 3): schedulerBindingProvider is the single holder, and the parent bindings,
      // moduleSetProvider and contentBindingsProvider are the sets.
      this.moduleBindingsProvider = ProviderSets.<Holder<ModuleBinding>>builder(1, 3)
          .addSetProvider(appComponent.appModuleBindingsProvider)
          .addSetProvider(moduleSetProvider)
          .addProvider(schedulerBindingProvider)
          .addSetProvider(contentBindingsProvider).build();
      this.bindLoginServiceProvider = CachedProviders.of(LoginServiceProviders.create(appComponent.packageContext,
          moduleBindingsProvider, httpClientProvider));
      // Analytics must be built before loggerProvider, which takes analyticsProvider as its last
      // argument.
      this.analyticsProvider = CachedProviders.of(AnalyticsProviders.create(analyticsModule, appComponent.packageContext,
          appComponent.appComponent.clockProvider,
          httpClientProvider, appComponent.appComponent.analyticsConfigProvider));
      this.loggerProvider = CachedProviders.of(LoggerProviders.create(loggerModule, appComponent.packageContext, analyticsProvider));
      this.routeListenerProvider = new RouteListenerFactory(actCtx, appComponent.routeConfigProvider);
      this.routeListenersProvider = ProviderSets.<Holder<RouteListener>>builder(1, 1)
          .addSetProvider(appComponent.appRouteListenersProvider).addProvider(routeListenerProvider).build();
      this.routerProvider = CachedProviders.of(RouterProviders.create(routeListenersProvider));
      // Assigned last because it reads nine local providers (credential store, auth client,
      // metrics, login service, content loader, logger, token store, analytics, router) alongside
      // four parent providers, so every input must already be assigned.
      this.permissionCheckerProvider = CachedProviders.of(PermissionCheckerProviders.create(bindCredentialStoreProvider,
          bindAuthClientProvider, appComponent.permissionPolicyProvider,
          bindMetricsProvider,
          appComponent.outcomeCacheProvider,
          appComponent.appComponent.executorProvider,
          bindLoginServiceProvider,
          contentLoaderProvider,
          loggerProvider,
          bindTokenStoreProvider,
          analyticsProvider,
          appComponent.accountProvider,
          routerProvider));

  }

  /**
   * Returns whatever bindTokenStoreProvider yields. Whether repeated calls share one instance is
   * decided by the provider built in initialize, not here.
   */
  @Override
  public final TokenStore tokenStore() {
    return bindTokenStoreProvider.get();
  }

  @Override
  public final AuthClient authClient() {
    return bindAuthClientProvider.get();
  }

  @Override
  public final CredentialStore credentialStore() {
    return bindCredentialStoreProvider.get();
  }

  @Override
  public final RequestQueue apiClient() {
    return bindApiClientProvider.get();
  }

  @Override
  public final DeviceInfo deviceInfo() {
    return bindDeviceInfoProvider.get();
  }

  @Override
  public final StateSnapshot stateSnapshot() {
    // A new StateSnapshot is made on every call, and sessionState() rebuilds the session plugin
    // set each time. The outcome cache is read from the parent and cast because the parent's
    // provider is not typed.
    return new StateSnapshot(
        bindCredentialStoreProvider.get(),
        bindApiClientProvider.get(),
        bindAuthClientProvider.get(),
        sessionState(),
        (OutcomeCache) appComponent.outcomeCacheProvider.get(),
        bindMetricsProvider.get(),
        clipboardProvider.get())
        ;
  }

  /**
   * Delegates to uiDriver, so the launcher is assembled from inline provide calls rather than from
   * launcherProvider.
   */
  @Override
  public final Launcher launcher() {
    return uiDriver();
  }

  /**
   * Builds the launcher the same way launcherImplProvider and launcherProvider would, but with
   * values fetched now: a new LaunchArgs with a freshly built session state, the parent's Context
   * and Executor cast from their providers, and actCtx.screenRouter() in place of
   * screenRouterProvider. Only the navigator is deferred, wrapped with CachedProviders.lazy around
   * navigatorProvider, whose delegate initialize has already set.
   */
  private Launcher uiDriver() {
    return LauncherHolderFactory.provide(actCtx,
        LauncherImplFactory.provide(
            new LaunchArgs(AuthProviders.provide(configModule), HttpClientProviders.provide(configModule),
                bindTokenStoreProvider.get(), sessionState(), DeviceNameProviders.provide(configModule)),
            (Context) appComponent.packageContext.get(),
            PreferencesFactory.provide(actCtx),
            ViewFactory.provide(actCtx),
            actCtx.screenRouter(),
            ViewConfigFactory.provide(actCtx),
            LauncherConfigProviders.provide(appComponent.launcherConfigModule),
            bindDeviceInfoProvider.get(),
            CachedProviders.lazy(navigatorProvider),
            (Executor) appComponent.appComponent.executorProvider.get()));
  }

  @Override
  public final PermissionChecker permissionChecker() {
    return permissionCheckerProvider.get();
  }

  @Override
  public final LoginService loginService() {
    return bindLoginServiceProvider.get();
  }

  /**
   * Reads five providers on each call and passes their values to MonitorProviders.provide. Nothing
   * is kept between calls.
   */
  @Override
  public final EventTracker eventTracker() {
    return MonitorProviders.provide(bindCredentialStoreProvider.get(), bindApiClientProvider.get(), bindDeviceInfoProvider.get(), bindLoginServiceProvider.get(), contentLoaderProvider.get());
  }
}
