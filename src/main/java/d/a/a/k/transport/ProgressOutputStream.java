package d.a.a.k.transport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class ProgressOutputStream extends FileOutputStream
{
  public int writeCount = 0;
  public final ProgressOutputStream.TransferInfo info;
  public boolean closed = false;
  
  public ProgressOutputStream(ProgressOutputStream.TransferInfo paramTransferInfo)
    throws FileNotFoundException
  {
    super(new File(paramTransferInfo.path));
    this.info = paramTransferInfo;
  }
  
  @Override
  public void close() throws IOException
  {
    try
    {
      super.close();
      this.closed = true;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }
  
  @Override
  public void write(byte[] paramArrayOfByte) throws IOException
  {
    try
    {
      int i = this.writeCount;
      long l1 = (long) paramArrayOfByte.length * i;
      this.writeCount = (i + 1);
      System.out.println(this.writeCount + ", " + l1 + ", " + this.info.totalSize);
      long totalSize = this.info.totalSize;
      if (l1 + paramArrayOfByte.length >= totalSize)
      {
        // Last chunk: write only the bytes still missing, then close the file
        int remaining = (int) Math.max(0L, totalSize - l1);
        byte[] tail = new byte[remaining];
        System.arraycopy(paramArrayOfByte, 0, tail, 0, remaining);
        super.write(tail);
        close();
      }
      else
      {
        super.write(paramArrayOfByte);
      }
      double d1 = paramArrayOfByte.length;
      double d2 = this.info.totalSize;
      this.info.previousProgress = this.info.progress;
      this.info.progress = this.info.previousProgress + d1 / d2;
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
    public int type;
    public String name;
    public long totalSize;
    
    public TransferInfo(File paramFile, String paramString, int paramInt)
    {
      this.path = paramFile.getAbsolutePath();
      this.name = paramString;
      this.type = paramInt;
    }
    
    public int getPercent()
    {
      return (int)(this.progress * 100.0D);
    }
  }
}
