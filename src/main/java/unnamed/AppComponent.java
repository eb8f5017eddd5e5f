/*
 * Top-level object graph: the constructor wires every provider field from the parent AppModule,
 * the AppRoot and the HTTP, storage and cache modules, and the overridden getters hand out values
 * from those providers. Most providers are wrapped in DoubleCheck, one in SingleCheck, one wraps
 * this instance, and the rest are bare factories. The create methods return a new child component
 * or builder on each call, each given this instance. Providers must be assigned in dependency
 * order, because each factory receives whatever value a field holds when that factory is built.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public final class AppComponent extends AbstractComponent {

  /**
   * Provider fields without the private modifier can be read by other classes in this package; the
   * private ones are reachable only inside this class.
   */
  Provider<Executor> executorProvider;

  /**
   * Parent module kept for the lifetime of this component; several factories below take it
   * directly rather than through a provider.
   */
  final AppModule parentComponent;

  private Provider<ThreadFactory> threadFactoryProvider;

  Provider<ScheduledExecutorService> scheduledExecutorProvider;

  Provider<Dispatcher> dispatcherProvider;

  Provider<HttpConfig> httpConfigProvider;

  Provider<ThreadPolicy> threadPolicyProvider;

  Provider<Context> contextProvider;

  Provider<UserAgent> userAgentProvider;

  Provider<Converter<Request, Response>> responseConverterProvider;

  Provider<AuthTokens> authTokensProvider;

  private Provider<WeakReference<Context>> weakContextProvider;

  Provider<String> stringProvider;

  private Provider<String> stringProvider2;

  Provider<SharedSettings> sharedSettingsProvider;

  Provider<Locale> localeProvider;

  private Provider<Endpoints> endpointsProvider;

  Provider<RequestBuilder> requestBuilderProvider;

  Provider<Clock> clockProvider;

  private Provider<Lifecycle> lifecycleProvider;

  Provider<AbstractComponent> componentProvider;

  private Provider<Router> routerProvider;

  Provider contextBoundProvider;

  Provider<Memory> memoryProvider;

  Provider<Transformer> transformerProvider;

  Provider<Resolver> resolverProvider;

  Provider<Dispatcher> dispatcherProvider2;

  private Provider eventSourceProvider;

  Provider<Channel<Event>> eventChannelProvider;

  private Provider<EventStorage> eventStorageProvider;

  Provider<Channel<Metric>> metricChannelProvider;

  Provider<Scheduler> schedulerProvider;

  Provider<Timer> timerProvider;

  Provider<Settings> settingsProvider;

  Provider<Bridge> bridgeProvider;

  Provider<Converter<Request, SecondaryResponse>> secondaryResponseConverterProvider;

  Provider<Parser> parserProvider;

  Provider<Pool> poolProvider;

  Provider<Queue> queueProvider;

  Provider<Logger> loggerProvider;

  @Override
  public final Executor getExecutor() {
    return executorProvider.get();
  }

  @Override
  public final ScheduledExecutorService getScheduledExecutor() {
    return scheduledExecutorProvider.get();
  }

  @Override
  public final Executor getIoExecutor() {
    // Unlike the other getters, this one reads no field: the executor comes from
    // EmptyProviders.executor() on every call.
    return EmptyProviders.executor();
  }

  @Override
  public final Dispatcher getDispatcher() {
    return dispatcherProvider.get();
  }

  @Override
  public final Queue getQueue() {
    // Calls QueueFactory.newQueue on every call with the shared scheduled executor and HTTP
    // config, bypassing queueProvider, which is wired from the same two providers at the end of
    // the constructor.
    return QueueFactory.newQueue(scheduledExecutorProvider.get(), httpConfigProvider.get());
  }

  @Override
  public final ThreadPolicy getThreadPolicy() {
    return threadPolicyProvider.get();
  }

  @Override
  public final Lifecycle getLifecycle() {
    return lifecycleProvider.get();
  }

  @Override
  public final ComponentA createComponentA() {
    // Each create method returns a fresh child object bound to this component; nothing is cached,
    // so two calls give two instances.
    return new ComponentAImpl(this);
  }

  @Override
  public final ComponentB createComponentB() {
    return new ComponentBImpl(this);
  }

  @Override
  public final ComponentC createComponentC() {
    return new ComponentCImpl(this);
  }

  @Override
  public final Builder createComponentBuilder() {
    return new ComponentBuilder(this);
  }

  @Override
  public final ComponentD createComponentD() {
    return new ComponentDImpl(this);
  }

  @Override
  public final ComponentE createComponentE() {
    return new ComponentEImpl(this);
  }

  @Override
  public final ComponentF createComponentF() {
    return new ComponentFImpl(this);
  }

  @Override
  protected final ResultHolder createResultHolder(Params params) {
    // Rejects a null params before the holder is built, so ResultHolderImpl never receives null.
    Preconditions.checkNotNull(params);
    return new ResultHolderImpl(this, params);
  }

  AppComponent(final AppModule parentComponent, AppRoot root, HttpModule httpModule, StorageModule storageModule, CacheModule cacheModule) {
    this.parentComponent = parentComponent;

    // Order matters from here on: a factory gets the provider field's value at the moment it is
    // constructed, so each provider must be assigned above any line that passes it on. For
    // example, scheduledExecutorProvider takes threadFactoryProvider from the line just above;
    // swapping those two lines would hand the factory null.
    this.executorProvider = DoubleCheck.of(ExecutorHolder.create());
    this.threadFactoryProvider = DoubleCheck.of(ThreadFactoryHolder.create());
    this.scheduledExecutorProvider = DoubleCheck.of(new ScheduledExecutorFactory(threadFactoryProvider));
    this.dispatcherProvider = DoubleCheck.of(DispatcherHolder.create());
    this.httpConfigProvider = DoubleCheck.of(new HttpConfigFactory(cacheModule));
    this.threadPolicyProvider = DoubleCheck.of(ThreadPolicyHolder.create());
    this.contextProvider = new ContextFactory(parentComponent);
    this.userAgentProvider = new UserAgentFactory(parentComponent);
    // Locals like this one only alias fields already assigned above.
    Provider<ThreadPolicy> threadPolicy = this.threadPolicyProvider;
    this.responseConverterProvider = DoubleCheck.of(new ConverterFactory(parentComponent, threadPolicy));
    EmptyProviders executorFactory = EmptyProviders.create();
    this.authTokensProvider = DoubleCheck.of(new AuthTokensFactory((Provider)executorFactory));
    this.weakContextProvider = new WeakContextFactory(parentComponent);
    this.stringProvider = DoubleCheck.of(new StringFactory(parentComponent));
    this.stringProvider2 = DoubleCheck.of(new StringFactory2(parentComponent));
    // The only SingleCheck wrap in this class; it reads stringProvider2, so that provider must be
    // set first.
    this.sharedSettingsProvider = SingleCheck.of(new SettingsFactory(stringProvider2));
    EmptyProviders executorFactory2 = EmptyProviders.create();
    Provider<SharedSettings> sharedSettings = this.sharedSettingsProvider;
    Provider<Context> context = this.contextProvider;
    this.localeProvider = DoubleCheck.of(new LocaleFactory((Provider)executorFactory2, sharedSettings, context));
    Provider<String> strings = this.stringProvider;
    Provider<Locale> locale = this.localeProvider;
    this.endpointsProvider = DoubleCheck.of(new EndpointsFactory(strings, locale));
    Provider<Executor> executor = this.executorProvider;
    Provider<Context> context2 = this.contextProvider;
    EmptyProviders executorFactory3 = EmptyProviders.create();
    Provider<ThreadPolicy> threadPolicy2 = this.threadPolicyProvider;
    Provider<ScheduledExecutorService> scheduledExecutor = this.scheduledExecutorProvider;
    // The request builder needs seven providers, endpoints among them. Endpoints in turn needs
    // strings and the locale, and the locale needs sharedSettings and context, all assigned above.
    this.requestBuilderProvider = DoubleCheck.of(new RequestBuilderFactory(executor, context2, weakContextProvider, (Provider)executorFactory3, threadPolicy2, scheduledExecutor, endpointsProvider));
    this.clockProvider = DoubleCheck.of(new ClockFactory(storageModule));
    Provider<Context> context3 = this.contextProvider;
    Provider<UserAgent> userAgent = this.userAgentProvider;
    Provider<ThreadPolicy> threadPolicy3 = this.threadPolicyProvider;
    Provider<Converter<Request, Response>> responseConverter = this.responseConverterProvider;
    Provider<AuthTokens> authTokens = this.authTokensProvider;
    Provider<RequestBuilder> requestBuilder = this.requestBuilderProvider;
    Provider<Clock> clock = this.clockProvider;
    // Within this class, lifecycle is the only consumer of clockProvider, and it sits at the end
    // of the longest chain, so the clock, request builder, auth tokens and response converter must
    // all exist before it.
    this.lifecycleProvider = DoubleCheck.of(new LifecycleFactory(context3, userAgent, threadPolicy3, responseConverter, authTokens, requestBuilder, clock));
    // Wraps this instance, still under construction, as a provider; the router and timer factories
    // receive it and so are tied to this same component.
    this.componentProvider = InstanceFactory.create(this);
    Provider<AbstractComponent> componentRef = this.componentProvider;
    this.routerProvider = DoubleCheck.of(new RouterFactory(componentRef));
    Provider<Context> context4 = this.contextProvider;
    this.contextBoundProvider = DoubleCheck.of(new ContextBoundFactory(context4));
    this.memoryProvider = DoubleCheck.of(new MemoryFactory(parentComponent));
    Provider<Context> context5 = this.contextProvider;
    Provider<UserAgent> userAgent2 = this.userAgentProvider;
    Provider<Memory> memory = this.memoryProvider;
    this.transformerProvider = DoubleCheck.of(new TransformerFactory(context5, userAgent2, memory));
    Provider<HttpConfig> httpConfig = this.httpConfigProvider;
    this.resolverProvider = DoubleCheck.of(new ResolverFactory(httpConfig));
    this.dispatcherProvider2 = DoubleCheck.of(DispatcherHolder2.create());
    EmptyProviders executorFactory4 = EmptyProviders.create();
    Provider<Context> context6 = this.contextProvider;
    // Event source and event storage stay unwrapped; each feeds a DoubleCheck-wrapped channel
    // together with the shared HTTP config.
    this.eventSourceProvider = new EventSourceFactory(executorFactory4, context6);
    Provider<HttpConfig> httpConfig2 = this.httpConfigProvider;
    this.eventChannelProvider = DoubleCheck.of(new EventChannelFactory(eventSourceProvider, httpConfig2));
    EmptyProviders executorFactory5 = EmptyProviders.create();
    Provider<Context> context7 = this.contextProvider;
    this.eventStorageProvider = new EventStorageFactory(executorFactory5, context7);
    Provider<HttpConfig> httpConfig3 = this.httpConfigProvider;
    this.metricChannelProvider = DoubleCheck.of(new MetricChannelFactory(eventStorageProvider, httpConfig3));
    Provider<HttpConfig> httpConfig4 = this.httpConfigProvider;
    this.schedulerProvider = DoubleCheck.of(new SchedulerFactory(httpConfig4));

    Provider<AbstractComponent> component1 = this.componentProvider;
    // From here on, the timer, settings, bridge, pool and queue providers are left unwrapped,
    // while the second converter, parser and logger are wrapped in DoubleCheck.
    this.timerProvider = new TimerFactory(parentComponent, component1);

    Provider<Context> context1 = this.contextProvider;
    // ContextCacheFactory builds a new SettingsStore on every get, so settingsProvider never
    // shares one instance between callers.
    this.settingsProvider = new ContextCacheFactory(context1);

    this.bridgeProvider = new BridgeFactory(root);

    Provider<ThreadPolicy> policyProvider = this.threadPolicyProvider;
    this.secondaryResponseConverterProvider = DoubleCheck.of(new ConverterFactory2(parentComponent, policyProvider));

    // These locals shadow the fields of the same name but hold the same providers; the assignments
    // still go to the fields through this.
    Provider<Context> contextProvider = this.contextProvider;
    Provider<UserAgent> userAgentProvider = this.userAgentProvider;
    this.parserProvider = DoubleCheck.of(new ParserFactory(httpModule, contextProvider, userAgentProvider));

    this.poolProvider = new PoolFactory(root);

    Provider<ScheduledExecutorService> scheduledExecutorProvider1 = this.scheduledExecutorProvider;
    Provider<HttpConfig> httpConfigProvider = this.httpConfigProvider;
    this.queueProvider = new QueueFactory(scheduledExecutorProvider1, httpConfigProvider);

    Provider<Context> contextProvider1 = this.contextProvider;
    this.loggerProvider = DoubleCheck.of(new LoggerFactory(contextProvider1));


  }
}
