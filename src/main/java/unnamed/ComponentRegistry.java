/*
 * Builds and holds a provider graph for a child scope of an AdRendererComponent: the constructor
 * combines the parent's providers, a config module and two helpers into local providers, and the
 * overridden getters return their values. Several consumers take sets made with SetFactory, which
 * merge the parent's contributions with ones created here. A registry provider starts unbound, is
 * handed to probe, resolver, checker, fetcher and toggle, and then gets a report delegate that
 * itself depends on them, closing that cycle. createStateSnapshot and createReport assemble values
 * from several providers at call time.
 */
package unnamed;

import java.util.Set;

import org.json.JSONObject;

final class ComponentRegistry extends BaseComponent {

    /**
     * All provider fields are private and assigned once in the constructor; outside code sees only
     * what the getters return.
     */
    private Provider<PrefsStore> prefsStoreProvider;

    private Provider<HttpClient> httpClientProvider;

    private Provider<JSONObject> jsonProvider;

    private Provider<Deserializer> deserializerProvider;

    private Provider<Serializer> serializerProvider;

    private Provider<JSONObject> jsonProvider2;

    private Provider<ClockSource> clockSourceProvider;

    private Provider<SessionConfig> sessionConfigProvider;

    private Provider<UserProfile> userProfileProvider;

    private Provider<ContentLoader> contentLoaderProvider;

    private Provider<Set<Holder<EventListener>>> eventListenerSetProvider;

    private Provider<Set<Holder<EventListener>>> eventListenerSetProvider2;

    private Provider<TokenStore> tokenStoreProvider;

    private Provider<LogWriter> logWriterProvider;

    private Provider<AuthSession> authSessionProvider;

    private Provider<Holder<CredentialSource>> credentialSourceProvider;

    private Provider<Set<Holder<CredentialSource>>> credentialSourceSetProvider;

    private Provider<AuthClient> authClientProvider;

    private Provider<Holder<TaskRunner>> taskRunnerProvider;

    private Provider<Set<Holder<TaskRunner>>> taskRunnerSetProvider;

    private Provider<CredentialStore> credentialStoreProvider;

    private Provider<Set<Holder<ActionHandler>>> actionHandlerSetProvider;

    private Provider<Holder<ActionHandler>> actionHandlerProvider;

    private Provider<ResourceHolder> resourceHolderProvider;

    private Provider<ItemRepo> itemRepoProvider;

    private Provider<Holder<ActionHandler>> actionHandlerProvider2;

    private Provider<Set<Holder<ActionHandler>>> actionHandlerSetProvider2;

    private Provider<RequestQueue> requestQueueProvider;

    private Provider<Theme> themeProvider;

    private Provider<Holder<DeviceProbe>> deviceProbeProvider;

    private Provider<Set<Holder<DeviceProbe>>> deviceProbeSetProvider;

    private Provider<DeviceInfo> deviceInfoProvider;

    private Provider<Holder<Formatter>> formatterProvider;

    private Provider<Set<Holder<Formatter>>> formatterSetProvider;

    private Provider<SessionState> sessionStateProvider;

    private Provider<Telemetry> telemetryProvider;

    private Provider<Holder<Observer>> observerProvider;

    private Provider<Set<Holder<Observer>>> observerSetProvider;

    private Provider<Cache> cacheProvider;

    private Provider<Set<Holder<Lexicon.Token>>> lexiconTokenSetProvider;

    private Provider<Clipboard> clipboardProvider;

    private Provider<String> stringProvider;

    private Provider<LaunchArgs> launchArgsProvider;

    private Provider<Selector> selectorProvider;

    private Provider<Binder> binderProvider;

    private Provider<Set<Holder<ModuleBinding>>> moduleBindingSetProvider;

    private Provider<Set<Holder<ModuleBinding>>> moduleBindingSetProvider2;

    private Provider<LoginService> loginServiceProvider;

    private Provider<Tracker> trackerProvider;

    private Provider<Slots> slotsProvider;

    private Provider<ClockSource> clockSourceProvider2;

    private Provider<Navigator> navigatorProvider;

    private Provider<Assembler> assemblerProvider;

    private Provider<GateConfig> gateConfigProvider;

    private Provider<Gate> gateProvider;

    private Provider<Switch> switchProvider;

    private Provider<Registry> registryProvider;

    private Provider<Probe> probeProvider;

    private Provider<Resolver2> resolverProvider;

    private Provider<Checker> checkerProvider;

    private Provider<Fetcher> fetcherProvider;

    private Provider<Toggle> toggleProvider;

    private Provider<Reporter> reporterProvider;

    private Provider<Sink> sinkProvider;

    private Provider<LoginService> loginServiceProvider2;

    private Provider<Identity> identityProvider;

    /**
     * Parent component; its providers, and those on its application field, supply most external
     * inputs here.
     */
    private final AdRendererComponent component;

    private final Helper helper;

    private final Helper2 helper2;

    /**
     * Created by its field initializer, which Java runs before the constructor body, so it is
     * already non-null when the observer provider is wired from it.
     */
    private final StateHolder stateHolder = new StateHolder();

    @Override
    public final TokenStore getTokenStore() {
        return tokenStoreProvider.get();
    }

    @Override
    public final AuthClient getAuthClient() {
        return authClientProvider.get();
    }

    @Override
    public final CredentialStore getCredentialStore() {
        return credentialStoreProvider.get();
    }

    @Override
    public final RequestQueue getRequestQueue() {
        return requestQueueProvider.get();
    }

    @Override
    public final DeviceInfo getDeviceInfo() {
        return deviceInfoProvider.get();
    }

    @Override
    public final StateSnapshot createStateSnapshot() {
        // Reads seven values at call time: six from this class's providers and the connection
        // state from the parent. The cast throws ClassCastException if the parent supplies any
        // other type.
        return new StateSnapshot(credentialStoreProvider.get(),
                requestQueueProvider.get(), authClientProvider.get(),
                sessionStateProvider.get(), (ConnectionState) component.connectionStateProvider.get(),
                cacheProvider.get(), clipboardProvider.get());
    }

    @Override
    public final Registry getRegistry() {
        // Served through the registry provider, which forwards to the report delegate set at the
        // end of the constructor.
        return registryProvider.get();
    }

    @Override
    public final Report createReport() {
        // Combines the parent's configuration, values derived from helper and helper2, and
        // toggleProvider passed through DoubleCheck.lazy, so the report receives a handle rather
        // than a toggle obtained here.
        return new Report(SettingsProvider.provide(component.configurationProvider),
                ResourceProviders.provide(helper),
                SelectorFactory.provide(helper2),
                DoubleCheck.lazy(toggleProvider));
    }

    @Override
    public final Sink getSink() {
        return sinkProvider.get();
    }

    @Override
    public final Identity getIdentity() {
        return identityProvider.get();
    }

    ComponentRegistry(AdRendererComponent component, ConfigModule configModule, Helper helper, Helper2 helper2) {
        this.component = component;
        this.helper = helper;
        this.helper2 = helper2;

        // From here the order of assignments is a dependency order: each factory receives a
        // provider field's current value, so a field must be set above any line that passes it.
        // For example, deserializerProvider needs httpClientProvider and jsonProvider, both set on
        // the lines just before it.
        this.prefsStoreProvider = DoubleCheck.of(AuthSessionProviders.create(component.application.parserProvider));
        this.httpClientProvider = ConfigProviders.create(configModule);
        this.jsonProvider = new JsonFactory(helper2);
        this.deserializerProvider = DoubleCheck.of(new DeserializerFactory(httpClientProvider, jsonProvider));
        this.serializerProvider = new SerializerFactory(helper2, deserializerProvider);
        this.jsonProvider2 = DoubleCheck.of(new JsonFactory2(helper2, serializerProvider));
        // The clock source joins the HTTP client, the application's user agent and the
        // serializer-backed JSON, and then feeds both the session config and the user profile.
        this.clockSourceProvider = DoubleCheck.of(unnamed.ClockProviders.create(httpClientProvider, component.application.userAgentProvider, jsonProvider2, Flags.create()));
        this.sessionConfigProvider = DoubleCheck.of(SessionConfigProviders.create(component.contextProvider, clockSourceProvider));
        this.userProfileProvider = DoubleCheck.of(
                UserProfileProviders.create(clockSourceProvider, prefsStoreProvider, (Provider) EmptyProviders.create())
        );
        // The content loader is a shared input for the event listener, action handler and module
        // binding sets built below, each of which also takes jsonProvider2; the tracker uses it
        // too.
        this.contentLoaderProvider = DoubleCheck.of(unnamed.ContentLoaderProviders.create(prefsStoreProvider, sessionConfigProvider, component.application.executorProvider, userProfileProvider, component.application.httpConfigProvider));
        this.eventListenerSetProvider = DoubleCheck.of(EventListenerProviders.create(contentLoaderProvider, (Provider) EmptyProviders.create(), jsonProvider2));
        // The two builder arguments match how many addProvider and addCollection calls follow,
        // here 0 and 3, and they stay in step with those calls in every set below; adding or
        // removing a contribution means changing the matching count.
        this.eventListenerSetProvider2 = SetFactory.builder(0, 3)
                .addCollection(component.eventListenerSetProvider1)
                .addCollection(component.eventListenerSetProvider2)
                .addCollection(eventListenerSetProvider)
                .build();

        // The token store is built from the merged listener set, which holds two parent
        // collections plus the local one.
        this.tokenStoreProvider = DoubleCheck.of(TokenStoreFactory.create(eventListenerSetProvider2));
        this.logWriterProvider = ConfigProviders2.create(configModule);
        this.authSessionProvider = DoubleCheck.of(AuthProviders.create(logWriterProvider, httpClientProvider, component.extraProvider));
        this.credentialSourceProvider = ObserverProviders.create(authSessionProvider, (Provider) EmptyProviders.create());
        // Two single sources, the parent's and the local one, plus two parent collections, hence
        // builder(2, 2).
        this.credentialSourceSetProvider = SetFactory.builder(2, 2)
                .addProvider(component.credentialSourceProvider)
                .addCollection(component.credentialSourceSetProvider1)
                .addCollection(component.credentialSourceSetProvider2)
                .addProvider(credentialSourceProvider)
                .build();

        this.authClientProvider = DoubleCheck.of(AuthClientProviders.create(credentialSourceSetProvider));
        this.taskRunnerProvider = ConfigProviders3.create(authSessionProvider, (Provider) EmptyProviders.create());
        // Three single task runners, two from the parent and one local, plus two parent
        // collections.
        this.taskRunnerSetProvider = SetFactory.builder(3, 2)
                .addProvider(component.taskRunnerProvider1)
                .addProvider(component.taskRunnerProvider2)
                .addCollection(component.taskRunnerSetProvider1)
                .addCollection(component.taskRunnerSetProvider2)
                .addProvider(taskRunnerProvider)
                .build();

        this.credentialStoreProvider = DoubleCheck.of(CredentialStoreProviders.create(taskRunnerSetProvider));
        this.actionHandlerSetProvider = DoubleCheck.of(TaskProviders.create(contentLoaderProvider, (Provider) EmptyProviders.create(), jsonProvider2));
        this.actionHandlerProvider = ActionProviders.create(authSessionProvider, (Provider) EmptyProviders.create());
        // The resource holder from helper is reused below by the item repo, tracker, gate config,
        // switch, probe, resolver, checker, fetcher, toggle and report.
        this.resourceHolderProvider = ResourceProviders.create(helper);

        this.itemRepoProvider = DoubleCheck.of(new ItemRepoFactory(resourceHolderProvider, serializerProvider));
        this.actionHandlerProvider2 = new ActionFactory(helper2, itemRepoProvider);
        // Four single handlers, two of them local, and three collections, the last being the local
        // actionHandlerSetProvider; the result feeds only the request queue.
        this.actionHandlerSetProvider2 = SetFactory.builder(4, 3)
                .addProvider(component.actionHandlerProvider1)
                .addProvider(component.actionHandlerProvider2)
                .addCollection(component.actionHandlerSetProvider1)
                .addCollection(component.actionHandlerSetProvider2)
                .addCollection(actionHandlerSetProvider)
                .addProvider(actionHandlerProvider)
                .addProvider(actionHandlerProvider2)
                .build();

        this.requestQueueProvider = DoubleCheck.of(RequestQueueProviders.create(actionHandlerSetProvider2));
        this.themeProvider = DoubleCheck.of(ThemeProviders.create(httpClientProvider, component.extraProvider));
        this.deviceProbeProvider = DeviceProbeProviders.create(themeProvider, (Provider) EmptyProviders.create());
        this.deviceProbeSetProvider = SetFactory.builder(1, 1)
                .addCollection(component.deviceProbeSetProvider)
                .addProvider(deviceProbeProvider)
                .build();

        this.deviceInfoProvider = DoubleCheck.of(DeviceInfoProviders.create(deviceProbeSetProvider));
        this.formatterProvider = ProbeProviders.create(authSessionProvider, (Provider) EmptyProviders.create());
        // Five single formatters, four from the parent and the local one last, plus three parent
        // collections; the merged set feeds sessionStateProvider.
        this.formatterSetProvider = SetFactory.builder(5, 3)
                .addProvider(component.formatterProvider1)
                .addProvider(component.formatterProvider2)
                .addProvider(component.formatterProvider3)
                .addCollection(component.formatterSetProvider1)
                .addCollection(component.formatterSetProvider2)
                .addCollection(component.formatterSetProvider3)
                .addProvider(component.formatterProvider4)
                .addProvider(formatterProvider)
                .build();

        this.sessionStateProvider = DoubleCheck.of(CacheProviders2.create(formatterSetProvider));
        this.telemetryProvider = DoubleCheck.of(TelemetryProviders.create(authClientProvider));
        // The local observer pairs stateHolder with telemetry, which is built from the auth
        // client, so the cache at the end of this chain depends on the credential sources merged
        // above.
        this.observerProvider = ObserverProviders2.create(stateHolder, telemetryProvider);
        this.observerSetProvider = SetFactory.builder(1, 1)
                .addCollection(component.observerSetProvider)
                .addProvider(observerProvider)
                .build();

        this.cacheProvider = DoubleCheck.of(CacheProviders.create(observerSetProvider));
        // Holds only the parent's token collection, with nothing added here; clipboardProvider is
        // its one consumer.
        this.lexiconTokenSetProvider = SetFactory.builder(0, 1)
                .addCollection(component.tokenSetProvider)
                .build();

        this.clipboardProvider = DoubleCheck.of(ClipboardProviders.create(lexiconTokenSetProvider));
        this.stringProvider = DeviceNameProviders.create(configModule);
        // Launch arguments draw on the log writer, HTTP client, token store, session state and
        // device name string, so all of these must already be set; within this class they are used
        // only by the report wired further down.
        this.launchArgsProvider = LaunchArgsProviders.create(logWriterProvider, httpClientProvider, tokenStoreProvider, sessionStateProvider, stringProvider);
        this.selectorProvider = new SelectorFactory(helper2);
        // Locals typed as raw Provider carry no element type, so the compiler does not check them
        // against what each factory expects.
        Provider httpConfig = component.application.httpConfigProvider;
        this.binderProvider = DoubleCheck.of(new BinderFactory(selectorProvider, httpConfig));

        this.moduleBindingSetProvider = DoubleCheck.of(ModuleProviders.create(contentLoaderProvider, (Provider) EmptyProviders.create(), jsonProvider2));
        this.moduleBindingSetProvider2 = SetFactory.builder(0, 2)
                .addCollection(component.moduleBindingSetProvider)
                .addCollection(moduleBindingSetProvider)
                .build();

        this.loginServiceProvider = DoubleCheck.of(LoginServiceProviders.create(component.requestProvider, moduleBindingSetProvider2, httpClientProvider));

        Provider request = component.requestProvider;
        Provider analytics = component.analyticsProvider;
        Provider placement = component.placementProvider;
        Provider userAgent = component.application.userAgentProvider;
        Provider timing = component.timingProvider;
        Provider httpConfig2 = component.application.httpConfigProvider;
        Provider extra = component.extraProvider;
        // The tracker takes sixteen inputs from this class and the parent; here its only consumer
        // is slotsProvider.
        this.trackerProvider = DoubleCheck.of(
                new TrackerFactory(request, analytics,
                        jsonProvider,
                        selectorProvider, resourceHolderProvider, placement,
                        requestQueueProvider, credentialStoreProvider, httpClientProvider,
                        userAgent, timing, contentLoaderProvider, binderProvider, httpConfig2,
                        loginServiceProvider, extra)
        );

        this.slotsProvider = new SlotsFactory(helper2, trackerProvider);
        Provider userAgent2 = component.application.userAgentProvider;
        Flags flags = Flags.create();
        this.clockSourceProvider2 = DoubleCheck.of(new NavigatorFactory(userAgent2, flags));
        Provider executor = component.application.executorProvider;
        Provider request2 = component.requestProvider;
        Provider httpConfig3 = component.application.httpConfigProvider;
        // navigatorProvider is built from clockSourceProvider2 and feeds both the assembler and
        // identityProvider.
        this.navigatorProvider = DoubleCheck.of(new ActionBarFactory(clockSourceProvider2, executor, request2, httpConfig3));
        Provider request3 = component.requestProvider;
        Provider webViewFactory = component.webViewFactory;
        this.assemblerProvider = new AssemblerFactory(request3, webViewFactory, selectorProvider, navigatorProvider, slotsProvider);
        this.gateConfigProvider = TokenHelper.create(resourceHolderProvider);
        this.gateProvider = DoubleCheck.of(GateProviders.create(gateConfigProvider));
        // The switch stays unwrapped and is passed to both toggleProvider and the report below.
        this.switchProvider = SwitchProviders.create(component.requestProvider, component.viewProvider, component.timingProvider, serializerProvider, resourceHolderProvider, assemblerProvider, component.application.executorProvider, (Provider) EmptyProviders.create(), gateProvider);
        // Bound later via setDelegate, since the providers below depend on it.
        this.registryProvider = new RegistryImpl<>();
        // Probe, resolver, checker and fetcher each receive the same registryProvider object
        // before it has a delegate; they hold the object, not a value from it, so the delegate set
        // further down is the one they reach.
        this.probeProvider = DoubleCheck.of(ProbeFactory.create(stringProvider, registryProvider, resourceHolderProvider));
        this.resolverProvider = DoubleCheck.of(Resolver2Factory.create(stringProvider, registryProvider, resourceHolderProvider));
        this.checkerProvider = DoubleCheck.of(CheckerFactory.create(stringProvider, registryProvider, resourceHolderProvider));
        this.fetcherProvider = DoubleCheck.of(FetcherFactory.create(registryProvider, resourceHolderProvider));
        this.toggleProvider = DoubleCheck.of(ToggleFactory.create(component.contextProvider, resourceHolderProvider, switchProvider, registryProvider));
        Provider context = component.contextProvider;
        Provider timing2 = component.timingProvider;
        this.reporterProvider = SettingsHelper.create(helper, context, timing2);

        // The report provider is kept in no field and reaches the graph only as the registry's
        // delegate. It depends on probe, resolver, checker, fetcher and toggle, which already hold
        // registryProvider, so it cannot be created before them.
        Provider report = ReportProviders.create(launchArgsProvider, component.application.executorProvider,
                resourceHolderProvider,
                slotsProvider, switchProvider,
                serializerProvider, component.analyticsProvider,
                probeProvider, resolverProvider,
                checkerProvider, fetcherProvider, toggleProvider, reporterProvider, component.placementProvider, component.application.userAgentProvider,
                component.contextProvider, gateProvider);

        // Closes the cycle: from this call on, registryProvider forwards to the
        // DoubleCheck-wrapped report.
        RegistryImpl.setDelegate(registryProvider, DoubleCheck.of(report));

        Provider sinkConfig = component.sinkConfigProvider;
        Provider connectionState = component.connectionStateProvider;
        // The sink joins the credential store, auth client and cache built above with the parent's
        // sink config and connection state.
        this.sinkProvider = DoubleCheck.of(new SinkFactory(credentialStoreProvider, authClientProvider, sinkConfig, cacheProvider, connectionState));
        Provider request4 = component.requestProvider;
        this.loginServiceProvider2 = DoubleCheck.of(new TrackerFactory2(request4, httpClientProvider));
        Provider executor2 = component.application.executorProvider;
        // Identity combines the application executor, the navigator and the second login service,
        // which, unlike the first, takes only the request and HTTP client.
        this.identityProvider = DoubleCheck.of(new IdentityFactory(executor2, navigatorProvider, loginServiceProvider2));
    }
}
