/*
 * Tests RequiredBytes.getEstimatedRequiredBytes. The assertions expect it to total the required
 * bytes of the actions under a bean, adding the uninstaller archive's bytes only when the bean is
 * the product.
 */
package com.installshield.product.service.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.installshield.product.Product;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.actions.UninstallerArchive;

import org.junit.jupiter.api.Test;

class RequiredBytesTest
{
	/**
	 * Reports a fixed number of bytes under /opt. Being an UninstallerArchive, it can also be set
	 * as the tree's uninstaller archive.
	 */
	static class Sized extends UninstallerArchive
	{
		long bytes;

		Sized( long bytes )
		{
			this.bytes = bytes;
		}

		public RequiredBytesTable getRequiredBytes()
		{
			RequiredBytesTable table = new RequiredBytesTable();
			table.addBytes( "/opt", bytes );
			return table;
		}
	}

	@Test
	void sumsTheActionsAndTheUninstallerOfAProduct() throws Exception
	{
		ProductTree tree = new ProductTree();
		Product product = new Product();
		ProductFeature feature = new ProductFeature();
		ProductComponent component = new ProductComponent();
		tree.setRoot( product );
		tree.addFeature( product, feature );
		tree.addComponent( feature, component );
		tree.addAction( component, new Sized( 100 ) );
		tree.addAction( component, new Sized( 20 ) );
		// A plain ProductAction adds nothing, so the actions total 100 + 20 = 120.
		tree.addAction( component, new ProductAction() );
		tree.setUninstallerArchive( new Sized( 3 ) );

		RequiredBytes requiredBytes = new RequiredBytes();
		// For the product the uninstaller counts too: 100 + 20 + 3 = 123.
		assertEquals( 123, requiredBytes.getEstimatedRequiredBytes( product, tree, null, null, null ).getTotalBytes() );
		// For the feature only its actions count, giving 120 without the uninstaller's 3.
		assertEquals( 120, requiredBytes.getEstimatedRequiredBytes( feature, tree, null, null, null ).getTotalBytes() );
	}
}
