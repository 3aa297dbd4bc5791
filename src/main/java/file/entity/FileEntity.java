/*
 * Holds one media file's store fields, read and written directly. equals treats two entities as
 * the same file when id, bucket id and path all match, ignoring every other field. toString prints
 * all the fields for logging.
 */
package file.entity;

public class FileEntity {
     public long fileId;
     public String fileTitle;
     public long bucketId;
     public String bucketName;
     public String displayName;
     public String mimeType;
     public String filePath;
     public long fileSize;
     public int width;
     public int height;
     public double latitude;
     public double longitude;
     public long dateTaken;
     public int orientation;
     public long duration;
     public String resolution;
     public String bookmark;
     public String isPrivate;
     public int albumId;
     public String album;
     public String artist;
     public String genres;

     @Override
     public boolean equals(Object obj) {
          if (this == obj) {
               return true;
          }
          if (!(obj instanceof FileEntity)) {
               return false;
          }
          FileEntity entity = (FileEntity) obj;
          if (this.fileId != entity.fileId) {
               return false;
          }
          if (this.bucketId != entity.bucketId) {
               return false;
          }
          String path = this.filePath;
          String otherPath = entity.filePath;
          // The path comparison is null-safe: two null paths are equal, while a null and a
          // non-null path are not.
          return (path != null ? !path.equals(otherPath) : otherPath != null) ? false : true;
     }

     @Override
     public String toString() {
          // The output labels the id as id and the path as data rather than by their field names,
          // and wraps strings in single quotes.
          return "FileEntity{id=" + this.fileId + ", title='" + this.fileTitle + "', bucketId=" + this.bucketId + ", bucketName='" + this.bucketName + "', displayName='" + this.displayName + "', mimeType='" + this.mimeType + "', data='" + this.filePath + "', size=" + this.fileSize + ", width=" + this.width + ", height=" + this.height + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", dateTaken=" + this.dateTaken + ", orientation=" + this.orientation + ", duration=" + this.duration + ", resolution='" + this.resolution + "', bookmark='" + this.bookmark + "', isPrivate='" + this.isPrivate + "', albumId=" + this.albumId + ", album='" + this.album + "', artist='" + this.artist + "', genres='" + this.genres + "'}";
     }
}
