/*
 * Turns a finished patch download into a full APK, then settles whether the task is finished or
 * must restart as a whole download. processDiffFinishTask marks the task PATCHING and detects the
 * patch file's type. A bsdiff file goes straight to processBspatch; a gzip file goes to
 * processGzip, which unpacks it and then applies GDiff data itself or passes bsdiff data on to
 * processBspatch. Every patch is applied to the installed APK and written to the task's save file.
 * Patch errors are only logged, and the outcome is read back from the task afterwards.
 */
package com.zalmevik.hiphone.base.patchutil;

import com.zalmevik.cde.store.util.FileTypeUtil;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.Part;
import com.zalmevik.hitv.download.service.DownloadService;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.CommonTools;
import com.zalmevik.hitv.util.FileUtil;
import com.zalmevik.hitv.util.HiCommonService;
import com.zalmevik.smartupdate.bspatch.PatchHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PatchUtil {

    /**
     * Acts only on a non-null task that is both finished and flagged as a patch task. Returns
     * false on every path, so the outcome lives in the task's state.
     */
    public static boolean processDiffFinishTask(DownloadTask task) {
        if (task == null) {
            return false;
        }
        String appPackName = task.getAppPackName();
        if (CommonTools.isDownloadTaskFinish(task) && task.isPatchTask()) {
            // PATCHING is stored in the context and reported before the slow patch step, so
            // observers see the task as busy meanwhile.
            task.setState(DownloadContext.PATCHING);
            HiCommonService.getInstance().getDownloadContext().addDownloadTask(task);
            HiCommonService.getInstance().getDownloadService().reportDownloadPatching(task);
            File pathFile = task.getPatchSaveFile();
            if (pathFile != null && pathFile.exists() && pathFile.length() > 0) {
                try {
                    HiLog.d("patch task begin:" + task.getSaveFile().getAbsolutePath()
                            + " PatchSaveFile:" + task.getPatchSaveFile().getAbsolutePath()
                            + " packageName:"
                            + PatchHelper.getInstance(HiAppBaseStore.context).getApkFilePath(appPackName));
                    // A patch file that is neither bsdiff nor gzip is not applied at all, and an
                    // empty or missing one skips this block.
                    if (PatchUtil.BSDIFF
                            .equalsIgnoreCase(FileTypeUtil.getFileType(pathFile.getAbsolutePath()))) {
                        processBspatch(task, pathFile);
                    } else if (!PatchUtil.DIFF.equalsIgnoreCase(FileTypeUtil.getFileType(pathFile.getAbsolutePath()))
                            && PatchUtil.GZIP.equalsIgnoreCase(FileTypeUtil.getFileType(pathFile.getAbsolutePath()))) {

                        processGzip(task);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
            }
            // Finished status is evaluated again after patching; if it no longer holds, the task
            // becomes a failed full download.
            if (CommonTools.isDownloadTaskFinish(task)) {
                task.setState(DownloadContext.FINISHED);
            } else {
                HiLog.d("processDiffFinishTask failed:" + task.getAppPackName());
                task.setPatchTask(false);
                task.setState(DownloadContext.FAILED);
                task.setDownloadSize(0);
                task.getParts().clear();
                int threadSize = task.getThreadSize();
                long fileSize = task.getAppSize();
                if (task.isPatchTask()) {
                    fileSize = task.getPatchFileSize();
                }

                // Parts are rebuilt over the app size: for 1000 bytes and 3 threads, part is 334,
                // begins are 0, 334, 668 and the last length is 1000 - 668 = 332.
                long part = fileSize / threadSize + 1;
                DownloadService downloadService = HiCommonService.getInstance().getDownloadService();
                for (int i = 0; i < threadSize; i++) {
                    long currentLength = part;
                    if (i == (threadSize - 1)) {
                        currentLength = fileSize - currentLength * i;
                    }
                    // Each part starts with zero bytes done and a 1-based index, and its range is
                    // written to the download service.
                    Part p = new Part(part * i, currentLength, 0, task.getTaskId(), i + 1);
                    task.getParts().add(p);
                    downloadService.updateDownloadingThreadSize(p.getTaskId(), p.getBegin(), p.getCurrentLength());
                }
                // Both the patch and any partly written APK are removed so a retry starts from
                // nothing.
                FileUtil.deleteDownloadFile(task.getPatchSaveFile());
                FileUtil.deleteDownloadFile(task.getSaveFile());
                task.setErrorCode(25);
                downloadService.reportDownloadFailed(task);
                downloadService.updateDownloadStatus(task.getTaskId(), task.getState().getStateValue(),
                        task.getErrorCode(), null);
            }
            HiCommonService.getInstance().getDownloadContext().addDownloadTask(task);
        }
        return false;
    }
    
    /**
     * The installed APK found by package name is the old file and the task's save file is the
     * output. The patch is deleted whatever the logged result, and the output is chmodded only
     * when non-empty.
     */
    private static void processBspatch(DownloadTask task, File pathFile) {
        String appPackName = task.getAppPackName();
        FileUtil.chmodFile(pathFile);
        File saveFile = task.getSaveFile();
        HiLog.d("patch task end:"
                + PatchHelper.getInstance(HiAppBaseStore.context)
                        .patchFile(
                                PatchHelper.getInstance(HiAppBaseStore.context).getApkFilePath(
                                        appPackName),
                                task.getSaveFile().getAbsolutePath(),
                                pathFile.getAbsolutePath()));
        FileUtil.deleteDownloadFile(pathFile);
        if ((saveFile != null) && (saveFile.length() > 0)) {
            FileUtil.chmodFile(saveFile);
        }
    }
    
    /**
     * Unpacks into a sibling file with a .unzip suffix, then picks the patcher by the unpacked
     * file's detected type; other types leave the files in place.
     */
    private static void processGzip(DownloadTask task) {
        String appPackName = task.getAppPackName();
        File pathFile = task.getPatchSaveFile();
        GDiffPatcher gDiffPatcher = new GDiffPatcher();
        String unzipPathFile = pathFile.getAbsolutePath() + ".unzip";
        File unzipPathFileNew = new File(unzipPathFile);
        GDiffPatcher.unGZip(pathFile.getAbsolutePath(), unzipPathFile);
        HiLog.d("GDiffPatcher unGZip end:" + task.getAppPackName());
        if ((unzipPathFileNew != null) && (unzipPathFileNew.length() > 0)
                && PatchUtil.DIFF.equalsIgnoreCase(FileTypeUtil.getFileType(unzipPathFile))) {
            // The gzip original is dropped only once the unpacked data is confirmed non-empty
            // GDiff.
            FileUtil.deleteDownloadFile(pathFile);
            
            File oldFile = new File(
                    PatchHelper.getInstance(HiAppBaseStore.context).getApkFilePath(appPackName));
            
            File saveFile = task.getSaveFile();
            try {
                gDiffPatcher.patch(oldFile, unzipPathFileNew, saveFile);
                HiLog.d("GDiffPatcher patch end:" + task.getAppPackName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if ((saveFile != null) && (saveFile.length() > 0)) {
                FileUtil.chmodFile(saveFile);
            }
            FileUtil.deleteDownloadFile(unzipPathFileNew);
        } else if ((unzipPathFileNew != null) && (unzipPathFileNew.length() > 0)
                && PatchUtil.BSDIFF.equalsIgnoreCase(FileTypeUtil.getFileType(unzipPathFile))) {
            // processBspatch deletes the unpacked file itself after applying it.
            processBspatch(task, unzipPathFileNew);
        }
    }

    /**
     * Type names compared case-insensitively with FileTypeUtil's result.
     */
    private static final String BSDIFF = "bsdiff";

    private static final String DIFF = "diff";

    private static final String GZIP = "gzip";
}
