package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Settings extends Record
{
  public MapPosition area;
  public int zoom;
  public int mode;
  public int flags;
  public String serverName;
  public String userPassword;
  public volatile int timeout;
  public int retries;
  public boolean soundEnabled;
  public boolean alertEnabled;
  public boolean vibrateEnabled;
  public boolean autoUpdate;
  public String language;
  public String country;
  public String region;
  public String city;
  public String street;
  public String postalCode;
  public int units;
  public String homeUrl;
  public int minSpeed;
  public int minVersion;
  public int maxRecords;
  public int startIndex;
  public int fontSize;
  public int colorScheme;
  public String skin;
  public String theme;
  public String iconSet;
  public long timestamp;
  public int maxSpeed;
  public int maxHeading;
  public String appName;
  public String appId;
  public int sessionCount;
  public String token;
  public int errorCount;
  public boolean debugEnabled;
  public int logLevel;
  public String serverPrefix;
  public int port;
  public String proxyHost;

  public Settings()
  {
    super("NavFunProgeneric");

    this.fontSize = 12;
  }

  public final void readSettings(DataInputStream stream)
    throws Exception
  {
    this.zoom = stream.readInt();
    this.area = new MapPosition(stream, 10, 10);

    this.mode = stream.readInt();
    this.flags = stream.readInt();
    this.serverName = stream.readUTF();
    this.userPassword = stream.readUTF();
    this.timeout = stream.readInt();
    this.retries = stream.readInt();
    this.soundEnabled = stream.readBoolean();
    this.alertEnabled = stream.readBoolean();
    this.vibrateEnabled = stream.readBoolean();
    this.autoUpdate = stream.readBoolean();
    this.language = stream.readUTF();
    this.country = stream.readUTF();
    this.region = stream.readUTF();
    this.city = stream.readUTF();
    this.street = stream.readUTF();
    this.postalCode = stream.readUTF();
    this.units = stream.readInt();
    this.homeUrl = stream.readUTF();
    this.minSpeed = stream.readInt();
    this.minVersion = stream.readInt();
    this.maxRecords = stream.readInt();
    this.startIndex = stream.readInt();
    this.fontSize = stream.readInt();
    this.colorScheme = stream.readInt();
    this.skin = stream.readUTF();
    this.theme = stream.readUTF();
    this.iconSet = stream.readUTF();
    this.timestamp = stream.readLong();
    this.maxSpeed = stream.readInt();
    this.maxHeading = stream.readInt();
    this.appName = stream.readUTF();
    this.appId = stream.readUTF();
    this.appName = "navfunpro";
    this.appId = "navfunpro";
    this.sessionCount = stream.readInt();
    this.token = stream.readUTF();
    this.errorCount = stream.readInt();
    this.debugEnabled = stream.readBoolean();
    this.logLevel = stream.readInt();
    this.serverPrefix = stream.readUTF();
    this.port = stream.readInt();
    this.proxyHost = stream.readUTF();

    if (AppContext.forcedLanguage != null) {
      this.language = AppContext.forcedLanguage;
      this.homeUrl = AppContext.forcedHomeUrl;
    }
    
  }

  public final void setDefaults()
    throws Exception
  {
    this.zoom = 10;
    this.area = new MapPosition(40.763191D, -73.98307D, this.zoom, 10, 10);
    this.mode = 0;
    this.flags = 0;
    this.serverName = "";
    this.userPassword = "";
    this.timeout = 10;
    this.retries = 1;
    this.soundEnabled = true;
    this.alertEnabled = true;
    this.vibrateEnabled = true;
    this.autoUpdate = true;
    this.language = "";
    this.country = "";
    this.region = "";
    this.city = "";
    this.street = "";
    this.postalCode = "";
    this.units = 0;
    this.homeUrl = "";
    this.minSpeed = 0;
    this.minVersion = 1;
    this.maxRecords = 99999999;
    this.startIndex = 1;
    this.fontSize = 12;
    this.colorScheme = 1;
    this.skin = "";
    this.theme = "";
    this.iconSet = "";
    this.timestamp = System.currentTimeMillis();
    this.maxSpeed = 87;
    this.maxHeading = 50;
    this.appName = "navfunpro";
    this.appId = "navfunpro";
    this.sessionCount = 0;
    this.token = "";
    this.errorCount = 0;
    if (AppContext.forcedLanguage != null) {
      this.language = AppContext.forcedLanguage;
      this.homeUrl = AppContext.forcedHomeUrl;
    }
    this.debugEnabled = true;
    this.logLevel = 0;
    this.serverPrefix = "http://";
    this.port = 0;
    this.proxyHost = "";
  }

  public final void writeSettings(DataOutputStream stream) throws Exception {
    stream.writeInt(this.zoom);
    this.area.save(stream);
    stream.writeInt(this.mode);
    stream.writeInt(this.flags);
    stream.writeUTF(this.serverName);
    stream.writeUTF(this.userPassword);
    stream.writeInt(this.timeout);
    stream.writeInt(this.retries);
    stream.writeBoolean(this.soundEnabled);
    stream.writeBoolean(this.alertEnabled);
    stream.writeBoolean(this.vibrateEnabled);
    stream.writeBoolean(this.autoUpdate);
    stream.writeUTF(this.language);
    stream.writeUTF(this.country);
    stream.writeUTF(this.region);
    stream.writeUTF(this.city);
    stream.writeUTF(this.street);
    stream.writeUTF(this.postalCode);
    stream.writeInt(this.units);
    stream.writeUTF(this.homeUrl);
    stream.writeInt(this.minSpeed);
    stream.writeInt(this.minVersion);
    stream.writeInt(this.maxRecords);
    stream.writeInt(this.startIndex);
    stream.writeInt(this.fontSize);
    stream.writeInt(this.colorScheme);
    stream.writeUTF(this.skin);
    stream.writeUTF(this.theme);
    stream.writeUTF(this.iconSet);
    stream.writeLong(this.timestamp);
    stream.writeInt(this.maxSpeed);
    stream.writeInt(this.maxHeading);
    stream.writeUTF(this.appName);
    stream.writeUTF(this.appId);
    stream.writeInt(this.sessionCount);
    stream.writeUTF(this.token);
    stream.writeInt(this.errorCount);
    stream.writeBoolean(this.debugEnabled);
    stream.writeInt(this.logLevel);
    stream.writeUTF(this.serverPrefix);
    stream.writeInt(this.port);
    stream.writeUTF(this.proxyHost);
  }
}
