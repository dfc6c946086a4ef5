package com.soltavik.games.libraries.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

public class Zip
{
  private static final int IMAGE_PACK_BUFFER_SIZE = 1024;
  private static final int GAME_PACK_BUFFER_SIZE = 4096;

  private static String TAG = "Zip";

  /**
   * targetDirectory is joined to entry names and to ".nomedia" by plain string concatenation, so
   * it must end with a path separator.
   */
  public static void unzipImagesPack(InputStream is, String targetDirectory) throws Exception {
    File f = new File(targetDirectory);
    if(!f.exists())
      f.mkdirs();

    //add a .nomedia entry on the images folder
    f = new File(targetDirectory + ".nomedia");
    if(!f.exists())
    f.mkdirs();

    ByteArrayOutputStream dest = null;
    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
    // The trailing separator keeps a sibling folder that shares the prefix (for example "images2"
    // beside "images") from passing the startsWith check below.
    String canonicalTarget = new File(targetDirectory).getCanonicalPath() + File.separator;
    ZipEntry entry;
    while((entry = zis.getNextEntry()) != null)
    {
      int count;
      byte data[] = new byte[IMAGE_PACK_BUFFER_SIZE];
      // write the files to the disk
      String filename = entry.getName();
      // skip entries that would end up outside the target folder
      if(!new File(targetDirectory + filename).getCanonicalPath().startsWith(canonicalTarget))
      {
        Timber.tag(TAG).e("Skipping entry outside target folder: " + filename);
        zis.closeEntry();
        continue;
      }
      try (FileOutputStream fos = new FileOutputStream(targetDirectory + filename)) {
        dest = new ByteArrayOutputStream();
        while((count = zis.read(data)) != -1)
        {
          dest.write(data, 0, count);
          fos.write(dest.toByteArray());
          dest.reset();
        }
      } catch (Exception e) {
        zis.close();
        throw e;
      }
      zis.closeEntry();
    }
    zis.close();
  }

  /**
   * mkdir creates only the last folder level, so the parent of unzipLocation has to exist already.
   */
  public static void unzipGamePack(InputStream str, File unzipLocation)throws Exception {
    if(!unzipLocation.exists()) unzipLocation.mkdir();

    ZipInputStream zf = new ZipInputStream(str);
    // Same trailing-separator rule as in unzipImagesPack: a prefix match alone would accept
    // sibling folders.
    String canonicalLocation = unzipLocation.getCanonicalPath() + File.separator;
    ZipEntry ze = zf.getNextEntry();
    while(ze != null) {
      String dstPath = unzipLocation.getAbsolutePath() + File.separator + ze.getName();

      try {
        // skip entries that would end up outside the target folder
        if(!new File(dstPath).getCanonicalPath().startsWith(canonicalLocation)) {
          Timber.tag(TAG).e("Skipping entry outside target folder: " + ze.getName());
        }else if(!ze.isDirectory()) {
          // extractFile reads only up to the end of the current entry. Its errors, like those of
          // closing or reading the next entry, end the unzip, so a damaged pack fails as a whole.
          extractFile(zf,dstPath);
        }else {
          File newDir = new File(dstPath);
          newDir.mkdir();
        }
        zf.closeEntry();
        ze = zf.getNextEntry();
      }catch(Exception ex) {
        ex.printStackTrace();
        Timber.tag(TAG).e(dstPath + ", " + ex.getMessage());
        zf.close();
        throw ex;
      }
    }
    zf.close();
  }

  /**
   * zf is read until read returns -1, which on a ZipInputStream marks the end of the current
   * entry, not of the archive.
   */
  private static void extractFile(InputStream zf, String dstFile) throws Exception {
    try (BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(dstFile))) {
      int count;
      byte data[] = new byte[GAME_PACK_BUFFER_SIZE];
      while((count = zf.read(data)) != -1)
        dest.write(data,0,count);
    }catch(Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

}
