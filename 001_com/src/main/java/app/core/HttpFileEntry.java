/*
 * Describes a remote HTTP resource as a file entry whose name, size and modification time come
 * from response headers. The package-private constructor tries the Content-Disposition filename
 * first, then names derived from the path. Missing headers leave size and time at -1, as does the
 * public name-and-path constructor.
 */
package app.core;

import android.net.Uri;

import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileType;

import java.sql.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class HttpFileEntry
  extends BaseFileObject
{
  private long contentLength = -1L;
  private long lastModifiedTime = -1L;
  
  HttpFileEntry(String path, HttpResponse response)
  {
    super(path);
    String disposition = null;
    Header dispositionHeader = response.getFirstHeader("Content-Disposition");
    if (dispositionHeader != null) {
      disposition = dispositionHeader.getValue();
    }
    if (disposition != null)
    {
      int index = disposition.indexOf("filename=");
      if (index != -1)
      {
        // Skips the 9 characters of "filename=". For attachment; filename="a.txt" the name becomes
        // "a.txt" with its quotes, and everything after the marker is kept.
        index += 9;
        this.name = disposition.substring(index);
        try
        {
          // Reinterpret the header's ISO-8859-1 bytes with the default charset
          byte[] bytes = this.name.getBytes("iso-8859-1");
          this.name = new String(bytes);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // A leading quote drops both the first and the last character, so "a.txt" becomes a.txt.
        if (this.name.charAt(0) == '"') {
          this.name = this.name.substring(1, this.name.length() - 1);
        }
      }
    }
    if (this.name == null) {
      this.name = PathUtils2.extractFileName(path);
    }
    // Last resort is the final path segment, URL-decoded and cut at the first '?': a segment
    // my%20file.zip?x=1 gives my file.zip.
    if (this.name == null)
    {
      this.name = PathUtils2.getLastPathSegment(path);
      this.name = Uri.decode(this.name);
      if (this.name.indexOf('?') >= 0) {
        this.name = this.name.substring(0, this.name.indexOf('?'));
      }
    }
    Header lengthHeader = response.getFirstHeader("Content-Length");
    if (lengthHeader != null) {
      this.contentLength = CommonUtils.parseLongString(lengthHeader.getValue());
    }
    Header modifiedHeader = response.getFirstHeader("Last-Modified");
    if (modifiedHeader != null)
    {
      String value = modifiedHeader.getValue();
      // Date.parse returns milliseconds since the epoch for the header's date text.
      this.lastModifiedTime = Date.parse(value);
    }
  }
  
  public HttpFileEntry(String name, String path)
  {
    super(path);
    this.name = name;
  }
  
  public long lastModified()
  {
    return this.lastModifiedTime;
  }
  
  public long length()
  {
    return this.contentLength;
  }
  
  @Override
  protected FileType detectFileType()
  {
    return FileType.OTHER;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
}
