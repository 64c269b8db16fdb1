// Stand-in for the chassis OS library: this machine's hardware figures.
package com._1c.chassis.os.hw;

import com._1c.chassis.gears.bytesize.ByteSize;
import com._1c.chassis.gears.frequency.Frequency;

public interface IHardwareProfile {

    ByteSize getPhysicalMemorySize() throws HardwareProfileException;

    Frequency getMaxProcessorClockFrequency() throws HardwareProfileException;

    int getNumberOfProcessors() throws HardwareProfileException;
}
