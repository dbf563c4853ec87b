/*
 * Turns download engine callbacks into calls on a TorrentEventListener task. Most event callbacks
 * copy their arguments into one shared DownloadState, record an event code, and then call
 * dispatch. dispatch switches on that code and calls the matching task method with values read
 * back from the state. The other callbacks call the task directly or only forward. Because the
 * state is reused, dispatch also sees fields left by earlier events. isPaused reflects whichever
 * code was written last, including codes from callbacks that never dispatch.
 */
package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.ArrayList;
import java.util.TreeMap;

public class DownloadEventDispatcher implements DownloadEventListener {
   /**
    * A single mutable record shared by every callback. A code must be written here before dispatch
    * runs, or the previously stored code is dispatched again.
    */
   public final DownloadState state;
   /**
    * Receives every forwarded event. dispatch locks on this object, so it must be non-null for any
    * callback that dispatches.
    */
   public final TorrentEventListener task;

   public DownloadEventDispatcher(TorrentEventListener task) {
      this.state = new DownloadState();
      this.task = task;
   }

   @Override
   public boolean isDataUsageExceededLimitInCurrentSession() {
      return this.task.isDataUsageExceededLimitInCurrentSession();
   }

   @Override
   public boolean isLowBattery(Context context) {
      return this.task.isLowBattery(context);
   }

   @Override
   public void onConnectCanceled() {
      // Code 107 routes to task.onCanceled, the same case that onCancel reaches.
      this.state.setEventCode(107);
      this.dispatch();
   }

   @Override
   public void onConnectFailed(DownloadException exception, int eventCode, long length) {
      this.state.setException(exception);
      // The code comes from the caller, so dispatch either hits a named case or falls to the
      // default branch. The default branch reports only codes that AppUtils.isErrorCode accepts.
      this.state.setEventCode(eventCode);
      this.state.setLength(length);
      this.dispatch();
   }

   @Override
   public void onConnectTorrent(String torrentUri) {
      this.state.setTorrentUri(torrentUri);
      this.state.setEventCode(139);
      this.dispatch();
   }

   @Override
   public void onConnecting() {
      this.state.setEventCode(102);
      this.dispatch();
   }

   @Override
   public void onCreateFile(long length, long index) {
      this.state.setEventCode(131);
      // The length goes onto whatever forIndex(index) returns. Case 131 then sends getTotal and
      // getFileLength to task.onCreateFile.
      this.state.forIndex(index).setLength(length);
      this.dispatch();
   }

   @Override
   public void onDownloadStarted(
      String url,
      long taskId,
      long length,
      boolean resumable,
      String fileName,
      String mimeType,
      int segments,
      String etag,
      String checksum,
      int flags,
      String savePath,
      int connections,
      int mode,
      String agent,
      DownloadInfo info
   ) {
      // Every detail is stored before dispatch because case 103 reads its arguments back from the
      // state, not from these parameters. The second value it sends comes from
      // getStats().getAudioUri().
      this.state.setTaskId(taskId);
      this.state.setUrl(url);
      this.state.setSavePath(savePath);
      this.state.setConnections(connections);
      this.state.setLength(length);
      this.state.setFileName(fileName);
      this.state.setMimeType(mimeType);
      this.state.setResumable(resumable);
      this.state.setEventCode(103);
      this.state.setSegments(segments);
      this.state.setEtag(etag);
      this.state.setChecksum(checksum);
      this.state.setFlags(flags);
      this.state.setMode(mode);
      this.state.setAgent(agent);
      this.state.setInfo(info);
      // info is dereferenced here, so a null info throws before anything is dispatched.
      this.state.forSegment(info.getTotalSegments()).setSegmentEnd(info.getDownloadedSegments());
      this.dispatch();
   }

   @Override
   public void onDetailedProgress(long bytesStart, long length, TreeMap blocks, long extra, long timeA, long timeB) {
      this.state.setBytesStart(bytesStart);
      this.state.setLength(length);
      this.state.setBlocks(blocks);
      this.state.setEventCode(104);
      // The timings are kept in stats so that later code-104 dispatches, such as from onPieces,
      // can resend them.
      this.state.getStats().setActiveTime(timeA);
      this.state.getStats().setEstimatedRemaining(timeB);
      // The task is called directly, not through dispatch. The third argument is the blocks map,
      // whereas dispatch case 104 passes getRate().
      this.task.onProgress(bytesStart, length, blocks, this.state.getRateLimit(), this.state.getPieceCount(), this.state.getStats().getDownloadedSegments(), timeA, timeB);
   }

   @Override
   public void onDownloadError(DownloadException exception, int eventCode, int extra) {
      this.state.setException(exception);
      this.state.setEventCode(eventCode);
      // Reported directly with the caller's extra, whereas the default dispatch branch passes 0.
      this.task.onError(DownloadState.toError(exception), eventCode, this.state.getTotal(), extra);
   }

   @Override
   public void onDownloadFinished() {
      TorrentEventListener current = this.task;
      // This forward is null-checked, unlike the other direct task calls.
      if (current != null) {
         current.onM3u8ProcessingStarted();
      }
   }

   @Override
   public void onFileError(DownloadException exception) {
      this.state.setException(exception);
      this.state.setEventCode(159);
      this.dispatch();
   }

   @Override
   public void onFileRenamed(String fileName, String mimeType, int segments) {
      this.state.setFileName(fileName);
      this.state.setMimeType(mimeType);
      this.state.setSegments(segments);
      // The event code is left unchanged, so isPaused and the next dispatch still see the previous
      // code.
      this.task.onFileInfoUpdated(fileName, mimeType, segments);
   }

   @Override
   public void onFlagChanged(int flags, boolean resumable) {
      this.state.setEventCode(143);
      // setFlags returns the state, so setResumable chains onto it. Case 143 passes both values to
      // updateDownloadState.
      this.state.setFlags(flags).setResumable(resumable);
      this.dispatch();
   }

   @Override
   public void onMetadata(String fileName, String mimeType) {
      // Code 158 is left recorded, but only task.onMoveFileFinish is called here. A later dispatch
      // without a new code would call onMoveFile instead.
      this.state.setEventCode(158);
      this.state.setFileName(fileName);
      this.state.setMimeType(mimeType);
      this.task.onMoveFileFinish(fileName, mimeType);
   }

   @Override
   public void onPause() {
      this.state.setEventCode(106);
      this.dispatch();
   }

   @Override
   public void onPercent(float percent) {
      this.state.setEventCode(160);
      DownloadState current = this.state;
      float value;
      // Values above 100 are capped for the state, so 130.5 is stored as 100. Negative values pass
      // through unchanged, and the task receives the raw percent.
      if (percent > 100.0F) {
         value = 100.0F;
      } else {
         value = percent;
      }

      current.setProgress(value);
      this.task.onDecompressFile(percent);
   }

   @Override
   public void onPieces(int segmentEnd) {
      this.state.setEventCode(104);
      // Progress is resent through case 104, reusing the byte counts and timings left by the last
      // onDetailedProgress.
      this.state.setSegmentEnd(segmentEnd);
      this.dispatch();
   }

   @Override
   public void onProgress(long bytesStart, long bytesEnd, long bytesDone) {
      // Case 105 passes these three byte values to task.onCompleted.
      this.state
         .setBytesStart(bytesStart)
         .setBytesEnd(bytesEnd)
         .setBytesDone(bytesDone)
         .setEventCode(105);
      this.dispatch();
   }

   @Override
   public void onProgressUpdate(int eventCode, float progress) {
      float value;
      // Capped at 100 like the other percent inputs. The caller's code picks the case, so 150
      // through 153 call onM3U8MergeAndConversionProgress.
      if (progress > 100.0F) {
         value = 100.0F;
      } else {
         value = progress;
      }

      this.state.setProgress(value).setEventCode(eventCode);
      this.dispatch();
   }

   @Override
   public void onSpeed(float speed) {
      // The value is capped at 100 before storing, and then case 158 calls task.onMoveFile with
      // getSpeed().
      this.state.setEventCode(158);
      DownloadState current = this.state;
      float value;
      if (speed > 100.0F) {
         value = 100.0F;
      } else {
         value = speed;
      }

      current.setProgress(value);
      this.dispatch();
   }

   @Override
   public void onBlocks(ArrayList blocks, boolean complete) {
      // A pure pass-through. The state is not touched.
      this.task.onDeleteTempFiles(blocks, complete);
   }

   @Override
   public void onSpeedLimit(float limit) {
      this.state.setEventCode(170);
      DownloadState current = this.state;
      float value;
      if (limit > 100.0F) {
         value = 100.0F;
      } else {
         value = limit;
      }

      current.setProgress(value);
      // Only the stored value is capped; the task receives the uncapped limit.
      this.task.onDecryptFile(limit);
   }

   @Override
   public void onStart() {
      this.state.setEventCode(101);
      this.dispatch();
   }

   @Override
   public void onStateChanged(int eventCode, long length, long bytesStart, long bytesDone) {
      // The caller's code picks the case. Length and byte counts are stored first so that cases
      // such as 144 and 149 can read them.
      this.state
         .setProgress(-1.0F)
         .setLength(length)
         .setBytesStart(bytesStart)
         .setBytesDone(bytesDone)
         .setEventCode(eventCode);
      this.dispatch();
   }

   @Override
   public void onStatusFlags(boolean first, boolean second, boolean third) {
      // The three flags go into stats and, unchanged, to task.onInfoChanged, without a dispatch.
      this.state.getStats().setFfmpegConcatRequired(first).setFfmpegConcatRequiredAudio(second).setFfmpegConcatRequiredVideo(third);
      this.task.onInfoChanged(first, second, third);
   }

   @Override
   public void onCancel() {
      this.state.setEventCode(107);
      this.dispatch();
   }

   /**
    * Batch deletion goes through onBlocks to the task, which needs a task to go to.
    */
   @Override
   public boolean supportsBatch() {
      return this.task != null;
   }

   /**
    * Paused when the last event passed on was the pause (106).
    */
   @Override
   public boolean isPaused() {
      return this.state.getEventCode() == 106;
   }

   // Forwards the last recorded event to the task, chosen by its event code.
   public final void dispatch() {
      // Locking on the task serializes dispatches that share the same task object.
      synchronized(this.task) {
         switch (this.state.getEventCode()) {
            case 101:
               this.task.onStart();
               break;
            case 102:
               this.task.onConnecting();
               break;
            case 103:
               this.task
                  .onConnected(
                     this.state.getUrl(),
                     this.state.getStats().getAudioUri(),
                     this.state.getTotal(),
                     this.state.isResumable(),
                     this.state.getFileName(),
                     this.state.getMimeType(),
                     this.state.getSegments(),
                     this.state.getEtag(),
                     this.state.getChecksum(),
                     this.state.getFlags(),
                     this.state.getConnections(),
                     this.state.getAgent(),
                     this.state.getSavePath(),
                     this.state.getStats()
                  );
               break;
            case 104:
               this.task
                  .onProgress(
                     this.state.getBytesStart(),
                     this.state.getTotal(),
                     this.state.getRate(),
                     this.state.getRateLimit(),
                     this.state.getPieceCount(),
                     this.state.getStats().getDownloadedSegments(),
                     this.state.getStats().getActiveTime(),
                     this.state.getStats().getEstimatedRemaining()
                  );
               break;
            case 105:
               this.task
                  .onCompleted(this.state.getBytesStart(), this.state.getBytesEnd(), this.state.getBytesDone());
               break;
            case 106:
               this.task.onDownloadPaused();
               break;
            case 107:
               this.task.onCanceled();
               break;
            case 131:
               this.task.onCreateFile(this.state.getTotal(), this.state.getFileLength());
               break;
            case 139:
               this.task.onConnectTorrent(this.state.getTorrentUri());
               break;
            case 143:
               this.task.updateDownloadState(this.state.getFlags(), this.state.isResumable());
               break;
            case 144:
            case 149:
               // A negative speed picks the start callback with the total and byte counts. Zero or
               // above picks the progress callback.
               if (this.state.getSpeed() < 0.0F) {
                  this.task
                     .onM3U8MergeAndConversionStart(
                        this.state.getEventCode(), this.state.getTotal(), this.state.getBytesStart(), this.state.getBytesDone()
                     );
               } else {
                  this.task.onM3U8MergeAndConversionProgress(this.state.getEventCode(), this.state.getSpeed());
               }
               break;
            case 150:
            case 151:
            case 152:
            case 153:
               this.task.onM3U8MergeAndConversionProgress(this.state.getEventCode(), this.state.getSpeed());
               break;
            case 158:
               this.task.onMoveFile(this.state.getSpeed());
               break;
            case 159:
               this.task.onError(DownloadState.toError(this.state.getException()));
               break;
            default:
               // Codes without a case reach the task only when AppUtils.isErrorCode accepts them.
               // All others are not forwarded.
               if (AppUtils.isErrorCode(this.state.getEventCode())) {
                  this.task
                     .onError(DownloadState.toError(this.state.getException()), this.state.getEventCode(), this.state.getTotal(), 0);
               }
         }
      }
   }
}
