/*
 * Mutable holder for a name, a label, an integer version code and a timestamp kept as a String.
 * The fields are package-private, so classes in this package can also set them directly without
 * the setters.
 */
package valsazo.android.gtma.lib.oacb;

public class MacVersionInfo {
      String name;
      String label;
      int versionCode;
      String timeStamp;

      public String getLabel() {
            return label;
      }
      public String getName() {
            return name;
      }
      public String getTimeStamp() {
            return timeStamp;
      }
      public int getVersionCode() {
            return versionCode;
      }
      public void setLabel(String label) {
            this.label = label;
      }
      public void setName(String name) {
            this.name = name;
      }
      public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
      }
      public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
      }
}
