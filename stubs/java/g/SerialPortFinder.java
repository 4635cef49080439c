// Stand-in for g.SerialPortFinder (not on any registry): the nodes of the serial drivers in /proc/tty/drivers.
package g;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerialPortFinder {
    private List<File> findDevices() {
        List<File> devices = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] w = line.trim().split(" +");
                if (w.length >= 5 && w[w.length - 1].equals("serial")) {
                    File[] files = new File("/dev").listFiles();
                    for (File f : files == null ? new File[0] : files) {
                        if (f.getAbsolutePath().startsWith(w[w.length - 4])) {
                            devices.add(f);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return devices;
    }

    /** The device nodes' names, e.g. ttyS0. */
    public String[] getDevices() {
        List<String> names = new ArrayList<>();
        for (File f : findDevices()) {
            names.add(f.getName());
        }
        return names.toArray(new String[0]);
    }

    public String[] getDevicePaths() {
        List<String> paths = new ArrayList<>();
        for (File f : findDevices()) {
            paths.add(f.getAbsolutePath());
        }
        return paths.toArray(new String[0]);
    }
}
