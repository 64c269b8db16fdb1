// Stand-in for the distribution model: the least hardware a product asks for; a null figure sets no limit.
package com._1c.installer.model.distro.product;

import com._1c.chassis.gears.bytesize.ByteSize;
import com._1c.chassis.gears.frequency.Frequency;

import javax.annotation.Nullable;

public final class MinimalHardwareRequirements {

    private final ByteSize memorySize;
    private final Frequency frequency;
    private final Integer cores;

    public MinimalHardwareRequirements(@Nullable ByteSize memorySize, @Nullable Frequency frequency,
                                       @Nullable Integer cores) {
        this.memorySize = memorySize;
        this.frequency = frequency;
        this.cores = cores;
    }

    @Nullable
    public ByteSize memorySize() {
        return memorySize;
    }

    @Nullable
    public Frequency frequency() {
        return frequency;
    }

    @Nullable
    public Integer cores() {
        return cores;
    }
}
