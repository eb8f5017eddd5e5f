/*
 * Supplies AppRoot's builder with default Crypto, Codec, Buffer and Pool implementations, one new
 * object per create call.
 */
package unnamed;

public final class ServiceFactory extends AppRoot.Builder {

  @Override
  public final Crypto createCrypto() {
    return new CryptoImpl();
  }

  @Override
  public final Codec createCodec() {
    return new CodecImpl();
  }

  @Override
  public final Buffer createBuffer() {
    return new Buffer();
  }

  @Override
  public final Pool createPool() {
    return new PoolImpl();
  }
}
