// Part of the stand-in for the Paper server (stubs/).
package org.bukkit.entity;

import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
    void setGravity(boolean gravity);
    void setInvulnerable(boolean invulnerable);
    void setPersistent(boolean persistent);
    void setBasePlate(boolean basePlate);
    void setVisible(boolean visible);
    void setArms(boolean arms);
    void setSmall(boolean small);
    void setCanPickupItems(boolean pickup);
    void setCustomName(String name);
    String getCustomName();
    void setCustomNameVisible(boolean visible);
    void setBodyPose(EulerAngle pose);
    void setHeadPose(EulerAngle pose);
    void setRightArmPose(EulerAngle pose);
    void setLeftArmPose(EulerAngle pose);
    void setRightLegPose(EulerAngle pose);
    void setLeftLegPose(EulerAngle pose);
}
