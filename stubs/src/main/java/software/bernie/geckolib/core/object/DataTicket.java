// Stand-in for GeckoLib 4's DataTicket: a typed key for data handed to animation predicates.
package software.bernie.geckolib.core.object;

public class DataTicket<D> {
	private final String id;

	public DataTicket(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
