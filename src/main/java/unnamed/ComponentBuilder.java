/*
 * Collects the event, session and renderer modules a caller must supply, then builds an
 * AdRendererComponent from them, the parent AppComponent and freshly created default modules.
 * Setters return the builder for chaining, and both build methods end in buildComponent.
 */
package unnamed;

final class ComponentBuilder implements Builder {
    private EventModule eventModule;
    private SessionModule sessionModule;
    private RendererModule rendererModule;
    private final AppComponent appComponent;

    ComponentBuilder(AppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @Override
    public final Component buildComponent() {
        // All three setters must be called first; each build then makes new ProfileModule,
        // ClockModule, ThreadModule, Prefs and StateModule objects and passes null for the last
        // three arguments.
        Preconditions.checkBuilderRequirement(this.eventModule, EventModule.class);
        Preconditions.checkBuilderRequirement(this.sessionModule, SessionModule.class);
        Preconditions.checkBuilderRequirement(this.rendererModule, RendererModule.class);
        return new AdRendererComponent(this.appComponent, this.rendererModule, new ProfileModule(), new ClockModule(), new ThreadModule(), new Prefs(), this.eventModule, this.sessionModule, new StateModule(), null, null,null);
    }

    @Override
    public final Builder setRendererModule(RendererModule rendererModule) {
        this.rendererModule = Preconditions.checkNotNull(rendererModule);
        return this;
    }

    @Override
    public final Builder setSessionModule(SessionModule sessionModule) {
        this.sessionModule = Preconditions.checkNotNull(sessionModule);
        return this;
    }

    @Override
    public final Builder setEventModule(EventModule eventModule) {
        this.eventModule = Preconditions.checkNotNull(eventModule);
        return this;
    }

    @Override
    public final Object build() {
        // Untyped entry point that behaves like buildComponent, checks included.
        return this.buildComponent();
    }
}
