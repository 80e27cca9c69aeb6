package com.inet.updatecheck;

import com.inet.http.servlet.ClientLocale;
import com.inet.id.GUID;
import com.inet.notification.Notification;
import com.inet.notification.PermissionNotificationGenerator;
import com.inet.plugin.ApplicationDescription;
import com.inet.plugin.ServerPluginManager;
import com.inet.shared.utils.Version;

import java.text.DateFormat;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is used to generate a notification to inform a user about an available
 * update.
 */
public class UpdateCheckNotificationGenerator extends PermissionNotificationGenerator {

    private Version availableVersion;
    private Date releaseDate;
    private String periodKey;

    /**
     * Default constructor
     * 
     * @param availableVersion release version
     * @param releaseDate date of release
     * @param periodKey key that identifies the related notification period (see {@link com.inet.updatecheck.timer.UpdateChecker})
     */
    public UpdateCheckNotificationGenerator( Version availableVersion, Date releaseDate, String periodKey ) {
        // All values are fixed here. The notification text is built from them later, in
        // createNotification.
        super();
        this.availableVersion = availableVersion;
        this.releaseDate = releaseDate;
        this.periodKey = periodKey;
    }
    
    /**
     * May be null when no period key was given.
     */
    @Override
    @Nullable
    public String getPeriodKey()
    {
        return periodKey;
    }

    @Override
    @Nonnull
    public GUID getId()
    {
        // Every update notification shares this one GUID.
        return UpdateCheckPlugin.UPDATE_CHECK_NOTIFICATION_GUID;
    }

    @Override
    public String getGroupingKey() {
        return "updatecheck";
    }

    @Override
    @Nonnull
    public Notification createNotification()
    {
        // check for major or minor release
        ApplicationDescription description = ServerPluginManager.getInstance().getSingleInstance( ApplicationDescription.class );
        // Only major numbers are compared. For example, running 20.x with 21.x available gives the
        // "major" text, while 20.4 to 20.10 gives "minor".
        boolean majorUpdate = description.getVersion().getMajor() < availableVersion.getMajor();
        
        // format release date
        DateFormat format = DateFormat.getDateInstance( DateFormat.SHORT, ClientLocale.getThreadLocale() );
        
        // create and return notification
        Notification notification = new Notification( UpdateCheckPlugin.I18N.getMsg( "updateCheck.available" ),
                UpdateCheckPlugin.I18N.getMsg( "updateCheck."+ (majorUpdate ? "major" : "minor"), 
                availableVersion, format.format( releaseDate ) ));
        notification.setTargetUrl( "maintenance/updatecheck" );
        return notification;
    }

}
