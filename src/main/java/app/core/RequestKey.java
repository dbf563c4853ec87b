/*
 * Key made of an account, a name and a category, whose constructor passes null to AbstractBase2.
 * Two keys with the same three parts are equal and hash alike.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

/**
 * Account and name are compared with Intrinsics.areEqual and category by identity; all three feed
 * hashCode.
 */
public final class RequestKey extends AbstractBase2 {

	public final Account account;
	public final String name;
	public final Category category;

	public RequestKey(Account account, String str, Category category) {
		super(null);
		this.account = account;
		this.name = str;
		this.category = category;
	}

	public final Account getAccount() {
		return this.account;
	}

	public final Category getCategory() {
		return this.category;
	}

	// Override Object methods:
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof RequestKey) {
			Account account = this.account;
			RequestKey otherKey = (RequestKey) other;
			if (Intrinsics.areEqual(account, otherKey.account) && Intrinsics.areEqual(this.name, otherKey.name) && this.category == otherKey.category) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// hash = (account.hashCode() * 31 + nameHash) * 31 + category.hashCode(); a null name adds
		// 0, but account and category must be non-null or this throws NullPointerException.
		int hash = this.account.hashCode() * 31;
		String str = this.name;
		return ((hash + (str != null ? str.hashCode() : 0)) * 31) + this.category.hashCode();
	}
}
