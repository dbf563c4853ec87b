package app.core;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

public class DownloadTaskImpl implements DownloadControl, DownloadWorker.WorkerCallback, DownloadTask2.DownloadListener2 {

	public static class DownloadException extends Exception {

		public DownloadException(Throwable t) {
			super(t);
		}

	}

	public final DownloadInfo downloadInfo;
	public final TaskListener listener;
	public final FilterRepository repository;
	public final String taskId;
	public volatile int status;
	public final Map blockCache = new HashMap();
	public boolean running = false;


	public final TreeMap progressMap = new TreeMap();
	public final AtomicBoolean cancelled = new AtomicBoolean(false);
	public final Object lock = new Object();
	public boolean finished = false;

	public final void transfer(ArchiveFile src, ArchiveFile dst, AtomicLong lastUpdate) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			if (src == null) throw new FileNotFoundException();
			status = 153;
			downloadInfo.ۦۨۜ(153);
			repository.updateStatus(downloadInfo.ۦۛ۠(), status);
			in = src.openInput(); out = dst.openOutput(); byte[] buf = new byte[8192]; long total = src.length(false); double transferred = 0;
			notifyProgress(status, 0.0f);
			// Progress is reported at most once per second, using the lastUpdate clock shared with
			// the caller. With an unknown or zero length, only 0 and 100 are reported. Example:
			// 4096 of 16384 bytes gives 25.0.
			if (total > 0) { int n; while ((n = in.read(buf)) != -1) { out.write(buf, 0, n); transferred += n; if (System.currentTimeMillis() - lastUpdate.get() >= 1000) { lastUpdate.set(System.currentTimeMillis()); notifyProgress(status, (float) (100.0 * transferred / total)); } } }
			else { int n; while ((n = in.read(buf)) != -1) out.write(buf, 0, n); }
			notifyProgress(status, 100.0f); out.flush();
			AppUtils.closeQuietly(in); AppUtils.closeQuietly(out);
			// The source is no longer needed once it has been copied
			src.delete();
		} catch (Throwable t) {
			// On any failure the partial destination is deleted and the error rethrown. The source
			// is deleted only after a complete copy, so it survives here.
			status = 156; downloadInfo.ۦۨۜ(156);
			AppUtils.closeQuietly(in); AppUtils.closeQuietly(out);
			dst.delete();
			throw t;
		}
		finally { AppUtils.closeQuietly(in); AppUtils.closeQuietly(out); }
	}

	public final void transferMerged(ArchiveFile a, ArchiveFile b, ArchiveFile out, AtomicLong lastUpdate) throws IOException {
		transfer(combineFiles(a, b), out, lastUpdate);
	}

	public void finish(boolean saveDb) {
		downloadInfo.ۦۨۜ(status);

		if (downloadInfo.ۦ۟۟() || (downloadInfo.ۦۘ۠() <= 0 && !downloadInfo.ۥۡۧۗ())) {
            if (downloadInfo.ۦ۟ۗ()) downloadInfo.ۦۦۚ(downloadInfo.ۦۘۤ());
		}

		// A copy of progressMap is stored. A failure while storing it is printed, and the save
		// still runs.
		if (saveDb) { try { downloadInfo.ۦۧۙ(new TreeMap(progressMap)); } catch (Throwable t) { t.printStackTrace(); } repository.save(downloadInfo); }
		blockCache.clear(); kill(); listener.onTaskFinished(taskId, this);
	}

	public final void saveProgress() {
		// Once finished, null is passed instead of the thread list.
		try { repository.saveThreads(downloadInfo, finished ? null : AppUtils.toList(progressMap.values())); } catch (Throwable t) { t.printStackTrace(); }
	}

	public final void handleStageNow(int stage, boolean primaryFlag, boolean secondaryFlag) {
		handleStage(stage, primaryFlag, secondaryFlag);
	}

	public void postStage(int stage, boolean primaryFlag, boolean secondaryFlag) {
		// Runs on the executor, whereas handleStageNow runs on the calling thread.
		getExecutor().execute(() -> handleStageNow(stage, primaryFlag, secondaryFlag));
	}

	/**
	 * Threads waiting on lock are woken before stage 0 is handled.
	 */
	public final void cancel() { running = false; cancelled.set(true); try { synchronized (lock) { lock.notifyAll(); } } catch (Exception e) {} handleStage(0, false, false); }

	public final void dispatchThreads(List threads, List merging, List downloading, boolean resumeFlag) {
		for (Object o : threads) {
			ThreadInfo ti = (ThreadInfo) o;
			ArchiveFile af;
			// This picks the decoded file under the same condition that fetchThreads uses to write
			// one.
			if (downloadInfo.ۦ۟ۡ() || AppUtils.equalsAny(ti.ۦۖۢ(), "gzip", "deflate")) af = AppUtils.decodedFile(downloadInfo, ti);
			else af = AppUtils.threadFile(downloadInfo, ti);
			// With ۦۡۤ, state 2 goes to merging, 1 to downloading, and any other state to neither
			// list. Otherwise a state-0 thread goes to one list depending on resumeFlag.
			if (downloadInfo.ۦۡۤ()) {
				if (ti.ۥۡ۬ۗ() == 2) merging.add(af);
				else if (ti.ۥۡ۬ۗ() == 1) downloading.add(af);
			} else {
				if (downloadInfo.ۦۡۧ() && (ti.ۥۡ۬ۗ() == 2 || (ti.ۥۡ۬ۗ() == 0 && !resumeFlag))) merging.add(af);
				if (downloadInfo.ۦۤ۬ۗ() && (ti.ۥۡ۬ۗ() == 1 || (ti.ۥۡ۬ۗ() == 0 && resumeFlag))) downloading.add(af);
			}
		}
	}

	public final List downloadThreads(List threads, ArchiveFile dst, AtomicLong lastUpdate, boolean skipMissing) throws IOException {
		try {
			status = 144; downloadInfo.ۦۨۜ(144); repository.updateStatus(downloadInfo.ۦۛ۠(), status);
			List archives = new ArrayList(threads.size());
			notifyProgress(status, 0.0f);
			mergeThreads(threads, 0, dst, archives, 0.0f, lastUpdate, skipMissing);
			notifyProgress(status, 100.0f);
			return archives;
		} catch (Throwable t) {
			status = 145; downloadInfo.ۦۨۜ(145);
			// dst may be null; when it is not, the partial output is removed before rethrowing.
			if (dst != null) dst.delete();
			throw t;
		}
	}

	public final float mergeThreads(List threads, int filter, ArchiveFile dst, List archives, float done, AtomicLong lastUpdate, boolean skipMissing) throws IOException {
		OutputStream out = null;
		try {
			int total = threads.size();
			byte[] buf = new byte[8192]; byte[] skip1 = new byte[2]; byte[] skip2 = new byte[6]; byte[] skip3 = new byte[4];
			out = dst.openOutput();
			Iterator iterator = threads.iterator();
			int chunk = -1;
			while (iterator.hasNext()) {
				ThreadInfo ti = (ThreadInfo) iterator.next();
				// A filter of 1 or 2 keeps only threads whose ۥۡ۬ۗ equals it. Any other filter,
				// such as 0, takes every thread.
				if (filter != 1 && filter != 2 || filter == ti.ۥۡ۬ۗ()) {
					ArchiveFile archive = AppUtils.threadFile(downloadInfo, ti);
					if (filter == 1 && chunk == -1) chunk = ti.ۦۖۧ();
					if (skipMissing && !archive.exists()) continue;
					InputStream in = archive.openDecodingInput(ti.ۦۖۢ());
					Cipher cipher = null;
					// When filtering on 1, the cipher offset is measured from the first matching
					// thread's ۦۖۧ value. For example, a first value of 10 and a current value of
					// 13 give 3. If the cipher cannot be created, the data is copied without
					// decryption.
					try { if (downloadInfo.ۦ۟ۡ()) cipher = AppUtils.createCipher(ti.ۦۖۛ(), ti.ۦۖۚ(), chunk > 0 ? ti.ۦۖۧ() - chunk : ti.ۦۖۧ()); } catch (Throwable ignore) {}
					try {
						// Leading bytes are copied only when they do not form a recognised header
						if (downloadInfo.ۥۡۧۗ() && !downloadInfo.ۦ۟ۡ()) { int h1 = in.read(skip2); if (!AppUtils.isMaskedHeader(skip2) && h1 > 0) { int h2 = in.read(skip1); if (!AppUtils.isMaskedHeaderExtended(skip2, skip1)) { if (h2 > 0) { int h3 = in.read(skip3); if (!AppUtils.isMaskedHeaderFull(skip2, skip1, skip3)) { out.write(skip2, 0, h1); out.write(skip1, 0, h2); if (h3 > 0) out.write(skip3, 0, h3); } } else out.write(skip2, 0, h1); } } }
						int mark; while ((mark = in.read(buf)) != -1) { if (cipher != null) { byte[] dec = cipher.update(buf, 0, mark); if (dec != null) out.write(dec, 0, dec.length); } else out.write(buf, 0, mark); }
						// doFinal writes any output that update held back.
						if (cipher != null) { try { byte[] fin = cipher.doFinal(); if (fin != null) out.write(fin, 0, fin.length); } catch (Throwable ignore) {} }
						out.flush(); archives.add(archive);
					} finally { AppUtils.closeQuietly(in); }
					done += 1.0f;
					// Progress counts finished threads, so 3 of 12 threads gives 25.0.
					if (System.currentTimeMillis() - lastUpdate.get() >= 1000) { lastUpdate.set(System.currentTimeMillis()); notifyProgress(status, 100.0f * done / total); }
				}
			}
		} finally {
			AppUtils.closeQuietly(out);
		}
		// The running count is returned so a later call can pass it back as done and keep the
		// percentage continuous.
		return done;
	}

	public final float fetchThreads(List threads, int filter, List archives, List outputs, float done, AtomicLong lastUpdate, boolean skipMissing) throws IOException {
		int total = threads.size(); byte[] xs = new byte[8192]; int chunk = -1;
		for (Object o : threads) {
			ThreadInfo ti = (ThreadInfo) o;
			if (filter != 1 && filter != 2 || filter == ti.ۥۡ۬ۗ()) {
				ArchiveFile archive = AppUtils.threadFile(downloadInfo, ti);
				// Threads that need neither decryption nor gzip or deflate decoding are passed
				// through as their own file. The others are decoded into a separate file, and both
				// the source and the decoded file are recorded.
				if (!downloadInfo.ۦ۟ۡ() && !AppUtils.equalsAny(ti.ۦۖۢ(), "gzip", "deflate")) {
					// Missing archives still count toward done, so progress can reach the total.
					if (skipMissing && !archive.exists()) { done += 1.0f; continue; }
					outputs.add(archive);
				} else {
					if (filter == 1 && chunk == -1) chunk = ti.ۦۖۧ();
					if (skipMissing && !archive.exists()) { done += 1.0f; continue; }
					ArchiveFile dst = AppUtils.decodedFile(downloadInfo, ti);
					InputStream in = archive.openDecodingInput(ti.ۦۖۢ());
					OutputStream out = dst.openOutput();
					Cipher cipher = null;
					try { if (downloadInfo.ۦ۟ۡ()) cipher = AppUtils.createCipher(ti.ۦۖۛ(), ti.ۦۖۚ(), chunk > 0 ? ti.ۦۖۧ() - chunk : ti.ۦۖۧ()); } catch (Throwable ignore) {}
					try {
						int mark; while ((mark = in.read(xs)) != -1) { if (cipher != null) { byte[] dec = cipher.update(xs, 0, mark); if (dec != null) out.write(dec, 0, dec.length); } else out.write(xs, 0, mark); }
						if (cipher != null) { try { byte[] fin = cipher.doFinal(); if (fin != null) out.write(fin, 0, fin.length); } catch (Throwable ignore) {} }
						out.flush(); archives.add(archive); outputs.add(dst);
					} finally { AppUtils.closeQuietly(out); AppUtils.closeQuietly(in); }
				}
				done += 1.0f;
				if (System.currentTimeMillis() - lastUpdate.get() >= 1000) { lastUpdate.set(System.currentTimeMillis()); notifyProgress(status, 100.0f * done / total); }
			}
		}
		return done;
	}

}
