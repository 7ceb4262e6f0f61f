// Part of the stand-in for the Paper server (stubs/).
package standin;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.util.EulerAngle;

public class StandinArmorStand extends StandinEntity implements ArmorStand {
    private String customName;
    public boolean gravity = true, invulnerable, persistent, basePlate = true, visible = true, arms, small, pickup, nameVisible;
    public EulerAngle body, head, rightArm, leftArm, rightLeg, leftLeg;

    public StandinArmorStand(Server server, Location location) { super(server, EntityType.ARMOR_STAND, location); }

    @Override public void setGravity(boolean b) { gravity = b; }
    @Override public void setInvulnerable(boolean b) { invulnerable = b; }
    @Override public void setPersistent(boolean b) { persistent = b; }
    @Override public void setBasePlate(boolean b) { basePlate = b; }
    @Override public void setVisible(boolean b) { visible = b; }
    @Override public void setArms(boolean b) { arms = b; }
    @Override public void setSmall(boolean b) { small = b; }
    @Override public void setCanPickupItems(boolean b) { pickup = b; }
    @Override public void setCustomName(String name) { customName = name; }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomNameVisible(boolean b) { nameVisible = b; }
    @Override public void setBodyPose(EulerAngle a) { body = a; }
    @Override public void setHeadPose(EulerAngle a) { head = a; }
    @Override public void setRightArmPose(EulerAngle a) { rightArm = a; }
    @Override public void setLeftArmPose(EulerAngle a) { leftArm = a; }
    @Override public void setRightLegPose(EulerAngle a) { rightLeg = a; }
    @Override public void setLeftLegPose(EulerAngle a) { leftLeg = a; }
    /**
     * Without a custom name this falls back to ARMOR_STAND, while Bukkit's getName falls back to
     * the readable default name.
     */
    @Override public String getName() { return customName != null ? customName : super.getName(); }
}
