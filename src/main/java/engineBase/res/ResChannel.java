/*
 * Declares what a resource source must provide: loading a Res by id, reading bytes by id or path,
 * requesting downloads, marking cache state, and discarding, deleting and closing.
 */
package engineBase.res;

public interface ResChannel {
  
  public Res loadRes(int id);
  
  public void close();
  
  public void setCached(int id, boolean noUsed);

  public void requestDownload(String domain, String path,String fileName, boolean delete);
  
  public byte[] readFile(String path);

  public void discardRes(int id);
  
  public void deleteFile(String string);
  
  public byte[] readResBytes(int id);
}
