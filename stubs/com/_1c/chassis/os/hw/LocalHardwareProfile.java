// Stand-in for the chassis OS library's hardware profile: reads this machine's real figures through the JDK and /sys, /proc.
package com._1c.chassis.os.hw;

import com._1c.chassis.gears.bytesize.ByteSize;
import com._1c.chassis.gears.frequency.Frequency;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Memory from the JDK's operating system bean, processors from the runtime, the maximum clock from the Linux cpufreq
 * file (kHz) or else the largest "cpu MHz" of {@code /proc/cpuinfo}.
 */
public class LocalHardwareProfile implements IHardwareProfile {

    private static final Path CPU_MAX_FREQ = Path.of("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    private static final Path CPU_INFO = Path.of("/proc/cpuinfo");

    @Override
    public ByteSize getPhysicalMemorySize() throws HardwareProfileException {
        OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
        if (bean instanceof com.sun.management.OperatingSystemMXBean) {
            long total = ((com.sun.management.OperatingSystemMXBean) bean).getTotalMemorySize();
            if (total > 0) {
                return ByteSize.ofBytes(total);
            }
        }
        throw new HardwareProfileException("The physical memory size is not available");
    }

    @Override
    public Frequency getMaxProcessorClockFrequency() throws HardwareProfileException {
        try {
            if (Files.isReadable(CPU_MAX_FREQ)) {
                long kiloHertz = Long.parseLong(Files.readString(CPU_MAX_FREQ).trim());
                return Frequency.ofMegahertz(kiloHertz / 1000);
            }
            if (Files.isReadable(CPU_INFO)) {
                double max = Files.readAllLines(CPU_INFO).stream()
                        .filter(line -> line.startsWith("cpu MHz") && line.contains(":"))
                        .mapToDouble(line -> Double.parseDouble(line.substring(line.indexOf(':') + 1).trim()))
                        .max().orElse(0);
                if (max > 0) {
                    return Frequency.ofMegahertz(Math.round(max));
                }
            }
        } catch (IOException | NumberFormatException e) {
            throw new HardwareProfileException("The processor clock frequency cannot be read", e);
        }
        throw new HardwareProfileException("The processor clock frequency is not available");
    }

    @Override
    public int getNumberOfProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }
}
