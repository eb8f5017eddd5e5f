/*
 * Collects the modules for a new AppComponent. The app and banner modules must be set through
 * their setters, each of which rejects null. build checks that both are present and creates fresh
 * default instances for the other three modules before constructing the component.
 */
package unnamed;

public final class BannerComponentBuilder {
    private AppModule appModule;
    private BannerModule bannerModule;
    private SignalModule signalModule;
    private RendererModule rendererModule;
    private DataModule storageModule;

    BannerComponentBuilder() {
    }

    public final BannerComponentBuilder setAppModule(AppModule appModule) {
        this.appModule = Preconditions.checkNotNull(appModule);
        return this;
    }

    public final BannerComponentBuilder setBannerModule(BannerModule bannerModule) {
        this.bannerModule = Preconditions.checkNotNull(bannerModule);
        return this;
    }

    /**
     * The signal, renderer and storage fields have no setters in this class, so on a first build
     * they are null and get new defaults. A later build on the same builder reuses those defaults.
     */
    public final SdkComponent build() {
        Preconditions.checkBuilderRequirement(appModule, AppModule.class);
        Preconditions.checkBuilderRequirement(bannerModule, BannerModule.class);
        if (signalModule == null)
            signalModule = new SignalModule();
        if (rendererModule == null)
            rendererModule = new RendererModule();
        if (storageModule == null)
            storageModule = new DataModule();
        return new AppComponent(appModule, bannerModule, signalModule, rendererModule, storageModule);
    }
}
