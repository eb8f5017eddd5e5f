package unnamed;

/**
 * One fixed round applied to a CipherState.
 */
interface Permutation {

    void permute(byte[] input, byte[] output);
}
