/*
 * Computes a GMAC as a Digest4 on top of a GCM CipherEngine. init turns a PrefixedByteSource's key
 * and IV into GcmParameters with a 128-bit tag and starts the engine in the encrypting direction.
 * Bytes given to update are fed to the engine as additional authenticated data, and doFinal writes
 * the 16-byte tag.
 */
package libs;

public final class GmacMac
  implements Digest4
{
  public final CipherEngine engine;
  
  public GmacMac(CipherEngine gcm)
  {
    this.engine = gcm;
  }
  
  @Override
  public final void updateByte(byte input)
  {
    CipherEngine c = this.engine;
    // Writes straight into the engine's own buffer and counters instead of going through an engine
    // method.
    c.buffer[c.bufferOffset] = input;
    c.bufferOffset += 1;
    // a full block is folded into the hash state
    if (c.bufferOffset == 16)
    {
      GcmBlockUtils.xor(c.block, c.buffer);
      c.processor.multiply(c.block);
      c.bufferOffset = 0;
      // byteCount counts only bytes already folded into the block, not those still waiting in the
      // buffer.
      c.byteCount += 16L;
    }
  }
  
  @Override
  public final java.lang.String getAlgorithmName()
  {
    return engine.cipher.getAlgorithmName().concat("-GMAC");
  }
  
  @Override
  public final void init(Marker3 params)
  {
    if ((params instanceof PrefixedByteSource))
    {
      PrefixedByteSource iv = (PrefixedByteSource)params;
      // The associated text is null because all AAD arrives later through the update calls.
      GcmParameters p = new GcmParameters((AesKey)iv.source, 128, iv.data, null);
      engine.init(true, p);
      return;
    }
    // Any other parameter type is rejected.
    ErrorThrower.throwIllegalArgumentMessage("GMAC requires ParametersWithIV");
  }
  
  @Override
  public final int doFinal(byte[] out)
  {
    try
    {
      return this.engine.doFinal(0, out);
    }
    catch (WrappedIoException2 ise)
    {
      // A WrappedIoException2 from the engine resurfaces as an unchecked IllegalStateException
      // that carries its text.
      throw new IllegalStateException(ise.toString());
    }
  }
  
  @Override
  public final int getDigestSize()
  {
    return 16;
  }
  
  @Override
  public final void reset()
  {
    engine.reset(true);
  }
  
  @Override
  public final void update(byte[] in, int inOff, int len)
  {
    engine.processAadBytes(inOff, len, in);
  }
}
