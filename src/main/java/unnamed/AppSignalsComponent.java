/*
 * Builds the signal-collecting tasks for one SignalsConfig, drawing the context and
 * scheduled-executor providers from the parent AppComponent. The constructor wires a provider
 * graph once, and getResultProvider reads a single cached SignalResult from it. That result is
 * assembled from four keyed SignalSource entries, which are turned into processor holders.
 * createJsonTasks builds fresh task objects on each call and wraps several in ScheduledTask with
 * values read from the global Config. createTaskList passes the same task types as lazy providers,
 * so each is built only when first requested; both lists reuse the private device and app-info
 * helpers.
 */
package unnamed;

import android.content.pm.ApplicationInfo;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Subcomponent that wires the signal collection tasks for a single {@link SignalsConfig}.
 */
final class AppSignalsComponent extends SignalsComponent {

    /**
     * Per-component SignalsConfig. Some providers read it only when they run, while
     * createJsonTasks and the two private helpers read it directly on each call.
     */
    private final SignalsConfig config;

    /**
     * Builds a new DeviceInfoTask on each call, so createJsonTasks and createTaskList each get
     * their own instance. A null build type stops in Preconditions.checkNotNull with the given
     * message instead of reaching the task; the version is passed through unchecked.
     */
    private final DeviceInfoTask createDeviceTask() {
        return new DeviceInfoTask(
                WindowTaskModule.provide(),
                EmptyProviders.emptyContext(),
                Preconditions.checkNotNull(
                        config.getBuildType(),
                        "Cannot return null from a non-@Nullable @Provides method"
                ),
                config.getVersion()
        );
    }

    /**
     * Parent component. Its context and scheduled-executor providers feed most tasks here, and the
     * task-list methods read its sharedTaskProvider and parentComponent directly.
     */
    private final AppComponent module;

    /**
     * Assigns providers in dependency order, because each factory captures the provider fields as
     * they stand when it is created. For example, contextProvider is set before loggerProvider and
     * requestFactoryProvider take it, and isDebugProvider and applicationInfoProvider are set
     * before jsonTaskProvider. Moving a line below its user would hand that factory null.
     */
    AppSignalsComponent(AppComponent module, SignalsConfig config) {
        this.module = module;
        this.config = config;
        WindowTaskModule windowTaskModule = WindowTaskModule.create();
        EmptyProviders telemetryProviders1 = EmptyProviders.empty();
        // Each task factory pairs a module created just above with the parent's shared providers
        // or this component's config-based ones; EmptyProviders.empty() values fill the remaining
        // inputs.
        this.signalsProvider = new WindowTaskFactory(windowTaskModule, module.contextProvider,module.scheduledExecutorProvider,telemetryProviders1);
        this.contextProvider = new StringProvider(config);
        ClientModule clientModule1 = ClientModule.create();
        EmptyProviders telemetryProviders2 = EmptyProviders.empty();
        this.loggerProvider = new PackageInfoTaskFactory(clientModule1, module.contextProvider,this.contextProvider,telemetryProviders2);
        DeviceModule deviceModule = DeviceModule.create();
        EmptyProviders runnableList = EmptyProviders.empty();
        this.networkClientProvider = new PackageTaskFactory(deviceModule, runnableList,module.contextProvider);
        RequestModule requestModule = RequestModule.create();
        EmptyProviders telemetryProviders4 = EmptyProviders.empty();
        this.requestFactoryProvider = new RequestFactoryProvider(requestModule, telemetryProviders4,this.contextProvider);
        this.isDebugProvider = new IsDebugProvider(config);
        this.applicationInfoProvider = new ApplicationInfoProvider(config);
        TimeoutModule timeoutModule = TimeoutModule.create();
        this.jsonTaskProvider = new HttpRequestTaskFactory(timeoutModule, module.scheduledExecutorProvider, this.isDebugProvider, this.applicationInfoProvider);
        UrlModule urlModule = UrlModule.create();
        this.windowTaskProvider = new UrlTaskFactory(urlModule, module.scheduledExecutorProvider,module.contextProvider);
        EmptyProviders telemetryProviders6 = EmptyProviders.empty();
        this.timeoutProvider = new ProcessTaskProvider(telemetryProviders6);
        this.urlProvider = new UrlStringProvider(config);
        // The four signal sources take no inputs and are each wrapped in DoubleCheck, so the map
        // below yields one shared instance per key for this component.
        this.gmsSignalsProvider = DoubleCheck.provider(GmsSignalsFactory.create());
        this.buildUrlProvider = DoubleCheck.provider(BuildUrlFactory.create());
        this.httpProvider = DoubleCheck.provider(HttpFactory.create());
        this.preProcessProvider = DoubleCheck.provider(PreProcessFactory.create());
        // The builder is sized for the four keyed entries put below. The map holds the providers
        // themselves, so no source is built until the map itself is requested.
        this.processorMapProvider = MapFactory.<SignalKey, SignalSource>builder(4)
                .put(SignalKey.GMS_SIGNALS, this.gmsSignalsProvider)
                .put(SignalKey.BUILD_URL, this.buildUrlProvider)
                .put(SignalKey.HTTP, this.httpProvider)
                .put(SignalKey.PRE_PROCESS, this.preProcessProvider)
                .build();
        EmptyProviders telemetryProviders7 = EmptyProviders.empty();
        // Cached set of processor holders built from the URL string, the parent's context and the
        // keyed source map. It is the sole collection feeding the complete set below.
        this.processorSetProvider = DoubleCheck.provider(new ProcessorSetFactory(this.urlProvider, module.contextProvider, telemetryProviders7, this.processorMapProvider));
        // builder(0, 1) declares no single-item contributions and one collection contribution,
        // matching the single addCollectionProvider call, so the complete set holds what
        // processorSetProvider returns.
        this.processorSetCompleteProvider = SetFactory.<Holder<Processor>>builder(0, 1).addCollectionProvider(this.processorSetProvider).build();
        this.processorHolder = ProcessorHolderFactory.create(this.processorSetCompleteProvider);
        // Cached SignalResult built on the parent's scheduled executor and the processor holder;
        // getResultProvider returns this one instance on each call.
        this.resultProvider = DoubleCheck.provider(ResultFactory.create(EmptyProviders.empty(), module.scheduledExecutorProvider, this.processorHolder));
    }

    private Provider<WindowTask> signalsProvider;

    /**
     * String taken from the config by StringProvider and shared by the PackageInfoTask and
     * RequestFactory factories.
     */
    private Provider<String> contextProvider;

    private Provider<PackageInfoTask> loggerProvider;

    private Provider<PackageTask> networkClientProvider;

    private Provider<RequestFactory> requestFactoryProvider;

    /**
     * Config-based debug flag; it and applicationInfoProvider are read only by jsonTaskProvider.
     */
    private Provider<Boolean> isDebugProvider;

    private Provider<ApplicationInfo> applicationInfoProvider;

    private Provider<HttpRequestTask> jsonTaskProvider;

    private Provider<UrlTask> windowTaskProvider;

    private Provider<ProcessTask> timeoutProvider;

    /**
     * String taken from the config by UrlStringProvider; its sole reader is processorSetProvider.
     */
    private Provider<String> urlProvider;

    private Provider<SignalSource> gmsSignalsProvider;

    private Provider<SignalSource> buildUrlProvider;

    private Provider<SignalSource> httpProvider;

    private Provider<SignalSource> preProcessProvider;

    private Provider<Map<SignalKey, SignalSource>> processorMapProvider;

    private Provider<Set<Holder<Processor>>> processorSetProvider;

    private Provider<Set<Holder<Processor>>> processorSetCompleteProvider;

    /**
     * Raw-typed provider over the complete processor set; resultProvider is its one consumer.
     */
    private Provider processorHolder;

    private Provider<SignalResult> resultProvider;

    @Override
    public final SignalResult getResultProvider() {
        return this.resultProvider.get();
    }

    /**
     * Builds a new AppInfoTask per call from the config's package name. A null package name makes
     * Preconditions.checkNotNull throw with the given message.
     */
    private final AppInfoTask createAppInfoTask() {
        return new AppInfoTask(
                AppInfoModule.provide(),
                EmptyProviders.emptyContext(),
                Preconditions.checkNotNull(
                        this.config.getPackageName(),
                        "Cannot return null from a non-@Nullable @Provides method"
                )
        );
    }

    /**
     * Builds fresh task objects on every call instead of reusing the constructor's providers, so
     * two results share only what the parent's providers cache. Five tasks are wrapped in
     * ScheduledTask with the parent's executor and a numeric value. The HTTP request task takes
     * Config's TIMEOUT entry and the URL task takes URL_TIMEOUT, while the request, window and
     * process tasks pass 0.
     */
    @Override
    public final SignalsResult<JSONObject> createJsonTasks() {
        // The HTTP request task reads isDebug and ApplicationInfo straight from the config rather
        // than through isDebugProvider and applicationInfoProvider. Each checkNotNull guards a
        // task just built with new, and the set also takes the two private-helper tasks and the
        // parent's shared task.
        return new SignalsResult<>(
                EmptyProviders.emptyContext(),
                SetBuilderFactory.create(
                        Preconditions.checkNotNull(
                                new ScheduledTask(
                                        new RequestFactory(
                                                RequestModule.provide(),
                                                EmptyProviders.emptyContext(),
                                                StringProvider.provide(this.config)
                                        ),
                                        0,
                                        this.module.scheduledExecutorProvider.get()
                                ),
                                "Cannot return null from a non-@Nullable @Provides method"
                        ),
                        Preconditions.checkNotNull(
                                new ScheduledTask(
                                        new HttpRequestTask(
                                                TimeoutModule.provide(),
                                                this.module.scheduledExecutorProvider.get(),
                                                this.config.isDebug(),
                                                ApplicationInfoProvider.provide(this.config)
                                        ),
                                        Config.getInstance().get(ConfigKeys.TIMEOUT),
                                        this.module.scheduledExecutorProvider.get()
                                ),
                                "Cannot return null from a non-@Nullable @Provides method"
                        ),
                        Preconditions.checkNotNull(
                                new ScheduledTask(
                                        new UrlTask(
                                                UrlModule.provide(),
                                                this.module.scheduledExecutorProvider.get(),
                                                ContextProvider.get(this.module.parentComponent)
                                        ),
                                        Config.getInstance().get(ConfigKeys.URL_TIMEOUT),
                                        this.module.scheduledExecutorProvider.get()
                                ),
                                "Cannot return null from a non-@Nullable @Provides method"
                        ),
                        Preconditions.checkNotNull(
                                new ScheduledTask(
                                        new WindowTask(
                                                WindowTaskModule.provide(),
                                                ContextProvider.get(this.module.parentComponent),
                                                this.module.scheduledExecutorProvider.get(),
                                                EmptyProviders.emptyContext()
                                        ),
                                        0,
                                        this.module.scheduledExecutorProvider.get()
                                ),
                                "Cannot return null from a non-@Nullable @Provides method"
                        ),
                        Preconditions.checkNotNull(
                                new ScheduledTask(
                                        new ProcessTask(EmptyProviders.emptyContext()),
                                        0,
                                        this.module.scheduledExecutorProvider.get()
                                ),
                                "Cannot return null from a non-@Nullable @Provides method"
                        ),
                        SignalTasks.empty(),
                        new PackageInfoTask(
                                null,
                                ContextProvider.get(this.module.parentComponent),
                                StringProvider.provide(this.config),
                                EmptyProviders.emptyContext()
                        ),
                        new PackageTask(
                                DeviceModule.provide(),
                                EmptyProviders.emptyContext(),
                                ContextProvider.get(this.module.parentComponent)
                        ),
                        createAppInfoTask(),
                        createDeviceTask(),
                        this.module.sharedTaskProvider.get()
                )
        );
    }

    /**
     * Passes the factory providers to TaskListFactory as DoubleCheck.lazy wrappers, so each of
     * those tasks is built at most once per wrapper and only when first requested. The shared,
     * device and app-info tasks are built before the call. New wrappers are made on each call, so
     * two lists do not share their lazily built tasks.
     */
    @Override
    public final SignalsResult<JSONObject> createTaskList() {
        return TaskListFactory.create(
                this.module.sharedTaskProvider.get(),
                createDeviceTask(),
                createAppInfoTask(),
                DoubleCheck.lazy(this.signalsProvider),
                DoubleCheck.lazy(this.loggerProvider),
                DoubleCheck.lazy(this.networkClientProvider),
                DoubleCheck.lazy(this.requestFactoryProvider),
                DoubleCheck.lazy(this.jsonTaskProvider),
                DoubleCheck.lazy(this.windowTaskProvider),
                DoubleCheck.lazy(this.timeoutProvider),
                EmptyProviders.emptyContext()
        );
    }
}
