// Part of the stand-in for the Paper server (stubs/).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A mob: a place in a world, health, equipment and effects. */
public class StandinEntity implements LivingEntity {
    protected final Server server;
    private final int id;
    private final UUID uuid;
    private final EntityType type;
    protected Location location;
    private boolean removed;
    private double health = 20;
    private final EntityEquipment equipment = new EntityEquipment();
    public final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public StandinEntity(Server server, EntityType type, Location location) { this(server, type, location, UUID.randomUUID()); }

    protected StandinEntity(Server server, EntityType type, Location location, UUID uuid) {
        this.server = server;
        this.id = server.nextEntityId();
        this.uuid = uuid;
        this.type = type;
        this.location = location.clone();
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public int getEntityId() { return id; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public double getX() { return location.getX(); }
    @Override public double getZ() { return location.getZ(); }
    @Override public boolean isValid() { return !removed; }

    @Override
    public boolean teleport(Location to) {
        location.getWorld().removeEntity(this);
        location = to.clone();
        to.getWorld().addEntity(this);
        return true;
    }

    @Override public void remove() { removed = true; location.getWorld().removeEntity(this); }
    @Override public EntityEquipment getEquipment() { return equipment; }
    @Override public boolean addPotionEffect(PotionEffect e) { effects.put(e.getType(), e); return true; }
    @Override public void removePotionEffect(PotionEffectType t) { effects.remove(t); }
    /**
     * Takes any value, where Bukkit throws outside zero to max health; zero health here neither
     * kills a mob nor makes isValid false.
     */
    @Override public void setHealth(double h) { health = h; }
    @Override public double getHealth() { return health; }
    @Override public void sendMessage(String message) {}
    @Override public boolean hasPermission(String permission) { return false; }
    @Override public boolean isOp() { return false; }
    /**
     * Gives the enum constant's name, such as ZOMBIE, where Bukkit gives the entity's readable
     * default name.
     */
    @Override public String getName() { return type.name(); }
}
