package app.descriptor;

import java.util.Collection;

import app.declarations.Declaration;
import app.declarations.Descriptor;
import app.functions.Mapper;
import app.geo.LocationProvider;
import app.naming.Address2;

public interface DescriptorScope {
	Declaration getContributedDeclaration(Address2 name, LocationProvider location);

	/**
	 * Gets all declaration descriptors of this scope that satisfy the given kind and name filters.
	 *
	 * @param kindFilter kinds filter for resulting descriptors
	 * @param nameFilter names filter for resulting descriptors
	 * @return descriptors collection
	 */
	Collection<Descriptor> getContributedDescriptors(KindFilter kindFilter, Mapper<? super Address2, Boolean> nameFilter);

	final class DescriptorScopeDefaults {
		// bit 0 of mask selects the default kind filter, bit 1 the default name filter
		public static Collection getContributedDescriptorsDefault(DescriptorScope receiver, KindFilter kindFilter, Mapper nameFilter, int mask, Object obj) {
			if (obj != null)
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getContributedDescriptors");
			// Bit 0 set uses KindFilter.DEFAULT, bit 1 set the scope default name filter; e.g.
			// mask 3 replaces both.
			return receiver.getContributedDescriptors((mask & 1) != 0 ? KindFilter.DEFAULT : kindFilter, (mask & 2) != 0 ? ScopeDefaults.Filters.nameFilter() : nameFilter);
		}
	}
}
