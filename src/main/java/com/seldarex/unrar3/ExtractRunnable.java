/*
 * Runs one extraction on the calling thread: it closes any previous service task, holds a partial
 * wake lock, opens the archive as RarFile for a ".rar" path or ZipArchive otherwise, applies
 * destination, keep-broken flag and selection, then calls extract. Both the success and the
 * failure path clear service.task and release the lock, and the service stops itself at the end
 * either way.
 */
package com.seldarex.unrar3;

import android.os.PowerManager;

class ExtractRunnable implements Runnable {
  final SimpleUnrarService service;
  final String archivePath;
  final String destPath;
  final boolean keepBroken;
  final String[] selectedFiles;

  ExtractRunnable(SimpleUnrarService service, String archivePath, String destPath,
                  boolean keepBroken, String[] selectedFiles) {
    this.service = service;
    this.archivePath = archivePath;
    this.destPath = destPath;
    this.keepBroken = keepBroken;
    this.selectedFiles = selectedFiles;
  }

  public void run() {
    try {
      if (service.task != null) {
        service.task.close();
        service.task = null;
      }
      service.wakeLock = service.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "simple_unrar_service");
      // With reference counting off, one release frees the lock however many times it was
      // acquired.
      service.wakeLock.setReferenceCounted(false);
      service.wakeLock.acquire();
      Logger.log("Wakelock acquired");
      if (archivePath.endsWith(".rar")) {
        service.task = new RarFile(service, archivePath);
        service.task.setCallback(service);
      } else {
        service.task = new ZipArchive(service, archivePath);
        service.task.setCallback(service);
      }
      service.task.setDestDir(destPath);
      service.task.setKeepBroken(keepBroken);
      service.task.setSelectedFiles(selectedFiles);
      Logger.log("Calling extract.");
      // extract blocks until it finishes, so task is cleared and the lock released only after the
      // work is done.
      service.task.extract();
      service.task = null;
      if (service.wakeLock != null) {
        service.wakeLock.release();
      }
      Logger.log("Wakelock released");
    } catch (Exception e) {
      e.printStackTrace();
      service.task = null;
      if (service.wakeLock != null) {
        service.wakeLock.release();
      }
    }
    service.stopSelf();
  }
}
