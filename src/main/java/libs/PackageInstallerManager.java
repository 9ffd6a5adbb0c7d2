/*
 * Installs a job's package files through the platform PackageInstaller and turns the platform's
 * status callbacks into app broadcasts. installPackage abandons this app's open sessions, creates
 * one session, and records its id against the job's progress id in sessionMap. It then streams
 * every file into the session, commits with a PendingIntent aimed at InstallerService, and blocks,
 * polling PackageInstallBase.results once a second until a status for that progress id appears.
 * onInstallerResult turns a platform callback into an ACTION_INSTALL broadcast and opens
 * InstallerActivity when the user must confirm; sendInstallResult broadcasts a failure.
 * onInstallStatus maps such a broadcast's session id back to a progress id and, for the current
 * job, clears running and starts the next.
 */
package libs;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;

import com.fenbemex.BroadcastReceiver;
import com.fenbemex.activities.InstallerActivity;
import com.fenbemex.services.InstallerService;

import java.io.OutputStream;

public final class PackageInstallerManager extends PackageInstallBase {

    /**
     * Set by every constructor, so it holds the most recently built manager.
     */
    public static PackageInstallerManager instance;

    /**
     * Maps a platform session id to the progress id of the job that created it; installPackage
     * writes it and onInstallStatus reads it.
     */
    public final SparseLongMap sessionMap=new SparseLongMap();

    public PackageInstallerManager(){
        instance=this;
    }

    /**
     * Synchronized so two threads asking at once do not both build a manager; a new one registers
     * itself through the constructor.
     */
    public static synchronized PackageInstallerManager getInstance(){
        return instance != null ? instance : new PackageInstallerManager();
    }

    /**
     * Failure report with status 2 and the error text; the package name extra is added only when
     * known. Any exception while building or sending the broadcast is swallowed, so this never
     * throws.
     */
    public static void sendInstallResult(java.lang.String error, int sessionId, java.lang.String packageName) {
        try {
            Intent intentResponse = new Intent(AppContext.appContext, BroadcastReceiver.class);
            intentResponse.setPackage(AppContext.packageName());
            intentResponse.setAction("com.fenbemex.ACTION_INSTALL");
            if (packageName != null) {
                intentResponse.putExtra("com.fenbemex.extra.PACKAGE_NAME", packageName);
            }
            intentResponse.putExtra("com.fenbemex.extra.INSTALL_ERROR", error);
            intentResponse.putExtra("com.fenbemex.extra.INSTALL_SESSION_ID", sessionId);
            intentResponse.putExtra("com.fenbemex.extra.INSTALL_STATUS", 2);

            AppContext.appContext.sendBroadcast(intentResponse);
        } catch (Throwable e) {
        }
    }

    /**
     * Sends status 1 when the platform waits for the user and 0 for every other resultCode; the
     * session id comes from the caller, not from the intent.
     */
    public static void onInstallerResult(InstallerService installerService, Intent intent, int resultCode, int sessionId) {
        final java.lang.String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
        final Intent intentResponse = new Intent(AppContext.appContext, BroadcastReceiver.class);
        intentResponse.setPackage(AppContext.packageName());
        intentResponse.setAction("com.fenbemex.ACTION_INSTALL");
        if (packageName != null) {
            intentResponse.putExtra("com.fenbemex.extra.PACKAGE_NAME", packageName);
        }

        intentResponse.putExtra("com.fenbemex.extra.INSTALL_SESSION_ID", sessionId);
        intentResponse.putExtra("com.fenbemex.extra.INSTALL_STATUS", resultCode == PackageInstaller.STATUS_PENDING_USER_ACTION ?
                1 : 0);
        AppContext.appContext.sendBroadcast(intentResponse);

        if (resultCode == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The platform's confirmation intent, passed on so InstallerActivity can show it to
            // the user.
            Intent confirmation = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            final boolean canUninstall = PackageHelper.installOk;

            final Intent intentToStart = new Intent(installerService, InstallerActivity.class);
            intentToStart.setPackage(AppContext.packageName());
            // Needed because the activity is started from a Service context, which has no task of
            // its own.
            intentToStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intentToStart.putExtra("com.fenbemex.extra.CONFIRMATION", confirmation);
            intentToStart.putExtra("com.fenbemex.extra.INSTALL_SESSION_ID", sessionId);

            installerService.startActivity(intentToStart);
        }
    }

    /**
     * Returns true once a status other than 2 is recorded for progressId, and false after any
     * exception. Both paths close the session and stop InstallerService.
     */
    @Override
    public final boolean installPackage(long progressId, java.util.List files, FileEntry7 originalFile)  {
        PackageInstaller.Session session=null;
        try{
            final PackageInstaller packageInstaller=AppContext.appContext.getPackageManager().getPackageInstaller();

            // abandon all pending sessions
            for (PackageInstaller.SessionInfo si : packageInstaller.getMySessions()) {
                try {
                    // A session that cannot be abandoned is skipped so the remaining ones are
                    // still cleared.
                    packageInstaller.abandonSession(si.getSessionId());
                } catch (Throwable t) {
                }
            }

            final PackageInstaller.SessionParams params= new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);

            params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO);

            // apk ?
            if("apk".equalsIgnoreCase( originalFile.extension)){
                // Applies only to a single .apk original: its size, and the package name from
                // subtitle when meta carries one, are passed as hints.
                params.setSize(originalFile.size);

                try{
                    // A meta that is not a ContentInfo2 throws here, and the catch drops the hint
                    // without failing the install.
                    final ContentInfo2 pi=(ContentInfo2) originalFile.meta;
                    if(pi!=null){
                        final java.lang.String packageName=pi.subtitle;
                        if(!StringUtils2.isEmpty(packageName)){
                            params.setAppPackageName(packageName);
                        }
                    }
                }catch(Throwable t){
                }
            }

            final int sessionId= packageInstaller.createSession(params);

            // The session maps to this job's own id, which stays valid when another job has changed current.
            sessionMap.put(sessionId, progressId);

            session=packageInstaller.openSession(sessionId);
            for (FileEntry7 file : (java.util.List<FileEntry7>) files) {
                OutputStream outputStream=null;
                LimitedInputStream inputStream=null;
                try {
                    // LimitedInputStream bounds reading to file.size, and its available() is the
                    // length declared to openWrite.
                    inputStream=new LimitedInputStream(file.openStream(0), file.size);
                    outputStream=session.openWrite(file.getName(), 0, inputStream.available());

                    // Copies in 16 KiB chunks until the stream reports end of input.
                    final byte[] buffer = new byte[16384];
                    int bytesRead=0;
                    while ((bytesRead= inputStream.read(buffer,0,buffer.length))!=-1) {
                        outputStream.write(buffer,0,bytesRead);
                    }
                    // fsync runs before the stream is closed so the written bytes are persisted
                    // before the commit.
                    session.fsync(outputStream);
                }finally{
                    // Both streams are closed even when a copy fails; the exception still reaches
                    // the outer catch and fails the job.
                    IoUtils.closeQuietly(outputStream);
                    IoUtils.closeQuietly(inputStream);
                }
            }

            // Visiting the Android directory next to the original is best effort, and any failure
            // there is ignored.
            try{
                final int prefixLength=originalFile.path.length();
                final java.lang.String path= VolumeRegistry.getExternalPath();
                new AndroidDirVisitor(path, prefixLength).visit(StringUtils2.joinPath(originalFile.path, "/Android"));
            }catch(Throwable e){
            }

            // Create a PendingIntent and use it to generate the IntentSender
            Intent service = new Intent(AppContext.appContext, InstallerService.class);
            // From Android 12 a mutability flag is required, and FLAG_MUTABLE lets the installer
            // add its status extras. Request code 0 means every commit shares one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getService(AppContext.appContext, 0, service, DeviceInfo.isAtLeastS() ? PendingIntent.FLAG_MUTABLE : 0);
            IntentSender statusReceiver = pendingIntent.getIntentSender();

            // Commit the session
            session.commit(statusReceiver);

            // wait until a result for this progress id is reported
            int status=-1;
            // There is no timeout: the loop ends only when a status is recorded for progressId,
            // and interrupted sleeps are ignored.
            while(true){
                try {
                    Thread.sleep(1000);
                }catch(Throwable e){
                }
                // Reads the shared results map under its own monitor, which writers must also
                // hold.
                synchronized (PackageInstallBase.results) {
                    final Integer result = (Integer) PackageInstallBase.results.get(progressId);
                    if(result!=null){
                        status=result;
                        break;
                    }
                }
            }
            // Status 2 means failure; throwing reuses the catch path so the failure is logged and
            // reported.
            if(status==2){
                throw new Exception();
            }
        }catch(Throwable t) {
            try {
                // Even if reporting throws, the finally still closes the session and stops
                // InstallerService.
                final java.lang.String error = StringUtils2.describeError(t);
                AppLogger.errorTagged("RLI",error);
                notifyResult(originalFile, 2, progressId, error);
                onFailed();
            }finally{
                IoUtils.closeQuietly(session);

                ManagedService.stopService(InstallerService.class,null);
            }
            return false;
        }
        IoUtils.closeQuietly(session);

        ManagedService.stopService(InstallerService.class,null);

        return true;
    }

    public final void onInstallStatus(Intent i){
        // The int extra is widened to long, and a missing extra gives -1.
        final long sessionId= i.getIntExtra("com.fenbemex.extra.INSTALL_SESSION_ID", -1);
        java.lang.Object mapped = -1L;
        final long[] keys = sessionMap.keys;
        // Slots marked TOMBSTONE count as absent, leaving the -1 default.
        final int index = DeviceInfo.binarySearch(sessionMap.size, sessionId, keys);
        if (index >= 0) {
            final java.lang.Object value = sessionMap.values[index];
            if (value != SparseLongMap.TOMBSTONE) {
                mapped = value;
            }
        }
        final long progressId= (Long) mapped;
        if(progressId!=-1){
            final int status= i.getIntExtra("com.fenbemex.extra.INSTALL_STATUS", -1);

            // Status 0 reports success with the package name; status 1, pending user action,
            // changes nothing here.
            if (status == 0) {
                // The file is passed only when the report belongs to the current job; reports for
                // other jobs pass null.
                notifyResult(current!=null && progressId==current.id ? current.file:null, 1, progressId, i.getStringExtra("com.fenbemex.extra.PACKAGE_NAME"));

                // Only a report for the current job frees the queue, so late reports for earlier
                // jobs do not start another.
                if(current!=null && progressId==current.id){
                    running=false;
                    current=null;
                    startNext();
                }
            } else if (status == 2) {
                final java.lang.String error=i.getStringExtra("com.fenbemex.extra.INSTALL_ERROR");

                notifyResult(current!=null && progressId==current.id ? current.file:null, 2, progressId, error);

                if(current!=null && progressId==current.id){
                    running=false;
                    current=null;
                    startNext();
                }
            }
        }
    }
}
