package net.mcreator.jujutukaisencheat;

import java.util.List;
import net.mcreator.jujutukaisencheat.entity.DemoEntity;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;

/** Test helper: a fresh stand-in server with the mod loaded, driven through console commands. */
class Fight {
	static final String DEMO = "@e[type=jujutukaisencheat:demo,limit=1]";
	final MinecraftServer server = Main.boot(Dist.DEDICATED_SERVER);

	String run(String command) {
		return server.runCommand(command);
	}

	List<Entity> all() {
		return server.overworld().getAllEntities();
	}

	DemoEntity demo() {
		return all().stream().filter(e -> e instanceof DemoEntity).map(e -> (DemoEntity) e).findFirst().orElseThrow();
	}

	Entity named(String name) {
		return all().stream().filter(e -> e.m_7755_().getString().equals(name)).findFirst().orElseThrow();
	}

	double data(Entity e, String key) {
		return e.getPersistentData().m_128459_(key);
	}

	/** Picks the Demo's next skill: merged with a status (101) at which CommontargetProcedure does not re-roll it, each tick until the cast starts. Returns the tick summaries. */
	String cast(int skill) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 200 && data(demo(), "status") <= 102; i++) {
			run("data merge entity " + DEMO + " {ForgeData:{skills:" + skill + "d,status:101d}}");
			shown.append(run("tick step 1"));
		}
		return shown.toString();
	}
}
