// Stand-in for Minecraft 1.20.1's Commands: the command dispatcher as this mod uses it (the particle
// command), with vanilla syntax, checks and failures; also the argument parsing the console shares.
package net.minecraft.commands;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class Commands {
	/** Runs the command; returns its result, or 0 when it fails (the failure goes to the source, if it listens). */
	public int m_230957_(CommandSourceStack source, String command) {
		String[] args = (command.startsWith("/") ? command.substring(1) : command).trim().split("\\s+");
		try {
			if (!args[0].equals("particle"))
				throw new IllegalArgumentException("Unknown or incomplete command, see below for error");
			return particle(source, args);
		} catch (RuntimeException e) {
			if (!source.silent && source.source != CommandSource.NULL)
				source.server.out.accept(e.getMessage());
			return 0;
		}
	}

	public int performPrefixedCommand(CommandSourceStack source, String command) {
		return m_230957_(source, command);
	}

	/** particle <name> [<pos> [<delta> <speed> <count> [force|normal]]]: returns the number of players reached. */
	public static int particle(CommandSourceStack source, String[] a) {
		if (!(ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation(a[1])) instanceof ParticleOptions type))
			throw new IllegalArgumentException("Unknown particle: " + a[1]);
		Vec3 pos = a.length > 2 ? position(a, 2, source.position, true) : source.position;
		Vec3 delta = a.length > 5 ? position(a, 5, source.position, false) : Vec3.ZERO;
		double speed = a.length > 5 ? number(a[8], "float", 0) : 0;
		int count = a.length > 5 ? (int) number(a[9], "integer", 0) : 0;
		if (a.length > 10 && !a[10].equals("force") && !a[10].equals("normal") || a.length > 11)
			throw new IllegalArgumentException("Incorrect argument for command");
		int reached = source.level.emitParticles(type, a.length > 10 && a[10].equals("force"), pos.x, pos.y, pos.z, count, delta.x, delta.y, delta.z, speed);
		if (reached == 0)
			throw new IllegalArgumentException("The particle was not visible for anybody");
		return reached;
	}

	/** Three coordinates from a[i]: absolute, or ~ relative to base; centre makes whole x and z the block's centre. */
	public static Vec3 position(String[] a, int i, Vec3 base, boolean centre) {
		return new Vec3(coordinate(a[i], base.x, centre), coordinate(a[i + 1], base.y, false), coordinate(a[i + 2], base.z, centre));
	}

	private static double coordinate(String s, double base, boolean centre) {
		if (s.startsWith("^"))
			throw new IllegalArgumentException("Local coordinates (^) are not supported here");
		if (s.startsWith("~"))
			return base + (s.length() == 1 ? 0 : number(s.substring(1), "double", -Double.MAX_VALUE));
		double v = number(s, "double", -Double.MAX_VALUE);
		return centre && !s.contains(".") ? v + 0.5 : v;
	}

	/** A number as the command parser reads it: kind is "integer", "float" or "double"; at least min. */
	public static double number(String s, String kind, double min) {
		if (!s.matches("[0-9.-]+"))
			throw new IllegalArgumentException("Expected " + kind);
		double v;
		try {
			v = kind.equals("integer") ? Integer.parseInt(s) : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid " + kind + " '" + s + "'");
		}
		if (v < min)
			throw new IllegalArgumentException((kind.equals("integer") ? "Integer" : "Float") + " must not be less than " + (kind.equals("integer") ? String.valueOf((int) min) : String.valueOf((float) min)) + ", found " + s);
		return v;
	}
}
