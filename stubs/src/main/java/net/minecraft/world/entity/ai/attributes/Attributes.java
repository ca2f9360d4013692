// Stand-in for Minecraft 1.20.1's Attributes: the ones this mod names, plus armour toughness and
// knockback resistance, which the stand-in's damage and knockback read.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
	public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
	public static final Attribute f_22277_ = new Attribute("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0);
	public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0);
	public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
	public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
	public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0.0, 0.0, 30.0);
	public static final Attribute ARMOR_TOUGHNESS = new Attribute("attribute.name.generic.armor_toughness", 0.0, 0.0, 20.0);
}
