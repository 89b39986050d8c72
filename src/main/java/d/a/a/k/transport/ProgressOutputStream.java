/*
 * Writes a received file chunk by chunk to TransferInfo.path, trimming the final chunk to
 * totalSize, closing the file once totalSize is reached, and raising the transfer's progress
 * fraction on each write.
 */
package d.a.a.k.transport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class ProgressOutputStream extends FileOutputStream
{
  public int writeCount = 0;
  public final TransferInfo info;
  public boolean closed = false;
  
  /**
   * FileOutputStream replaces any existing file at info.path; totalSize is not set here, and if it
   * is still 0 the first write stores nothing and closes the file.
   */
  public ProgressOutputStream(TransferInfo info)
    throws FileNotFoundException
  {
    super(new File(info.path));
    this.info = info;
  }
  
  @Override
  public void close() throws IOException
  {
    try
    {
      super.close();
      // closed turns true only after super.close returns without throwing.
      this.closed = true;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  @Override
  public void write(byte[] bytes) throws IOException
  {
    try
    {
      // The offset assumes every earlier chunk had this chunk's length: with 1024-byte chunks and
      // totalSize 2500, the third call has offset 2048, 3072 >= 2500, so it keeps 452 bytes and
      // closes.
      int parts = this.writeCount;
      long offset = (long) bytes.length * parts;
      this.writeCount = (parts + 1);
      System.out.println(this.writeCount + ", " + offset + ", " + this.info.totalSize);
      long totalSize = this.info.totalSize;
      if (offset + bytes.length >= totalSize)
      {
        // Last chunk: write only the bytes still missing, then close the file
        int remaining = (int) Math.max(0L, totalSize - offset);
        byte[] tail = new byte[remaining];
        System.arraycopy(bytes, 0, tail, 0, remaining);
        super.write(tail);
        close();
      }
      else
      {
        super.write(bytes);
      }
      double partLength = bytes.length;
      double fullSize = this.info.totalSize;
      // Each call adds bytes.length / totalSize, e.g. 1024 / 2500 = 0.4096, so getPercent
      // truncates to 40 after the first chunk.
      this.info.previousProgress = this.info.progress;
      this.info.progress = this.info.previousProgress + partLength / fullSize;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
  
  public static class TransferInfo
    implements Serializable
  {
    public String path;
    public double previousProgress;
    public double progress;
    public int sourceId;
    public String sourcePath;
    public long totalSize;
    
    public TransferInfo(File file, String sourcePath, int sourceId)
    {
      this.path = file.getAbsolutePath();
      this.sourcePath = sourcePath;
      this.sourceId = sourceId;
    }
    
    public int getPercent()
    {
      return (int)(this.progress * 100.0D);
    }
  }
}
