/*
 * Tests ProductTree with a chain of product, feature, component and action. It covers which parent
 * may take which kind of child, how the install location and options reach a bean from its
 * ancestors, and the order in which StandardProductTreeIterator visits beans. JUnit gives each
 * test a new instance, so growTree always links freshly made beans into an empty tree.
 */
package com.installshield.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.installshield.util.OperationRejectedException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProductTreeTest
{
	private ProductTree tree = new ProductTree();
	private Product product = new Product();
	private ProductFeature feature = new ProductFeature();
	private ProductComponent component = new ProductComponent();
	private ProductAction action = new ProductAction();

	/** product > feature > component > action */
	private void growTree() throws Exception
	{
		tree.setRoot( product );
		tree.addFeature( product, feature );
		tree.addComponent( feature, component );
		tree.addAction( component, action );
	}

	@Test
	void parentChildRules() throws Exception
	{
		tree.setRoot( product );

		// A Suite takes product references but not features. A product takes features, components
		// and component references, but not actions or other products.
		assertTrue( tree.canAdd( new Suite(), new ProductReference() ) );
		assertFalse( tree.canAdd( new Suite(), feature ) );
		assertTrue( tree.canAdd( product, feature ) && tree.canAdd( product, component ) && tree.canAdd( product, new ProductComponentReference() ) );
		assertFalse( tree.canAdd( product, action ) || tree.canAdd( product, new Product() ) );
		assertTrue( tree.canAdd( feature, component ) && tree.canAdd( feature, new ProductComponentReference() ) );
		assertFalse( tree.canAdd( feature, new ProductFeature() ) );
		assertTrue( tree.canAdd( component, action ) );
		assertFalse( tree.canAdd( component, new ProductComponent() ) || tree.canAdd( action, new ProductAction() ) );
		// An action can hold a ProductBeanPlaceHolder, though it cannot hold another action.
		assertTrue( tree.canAdd( action, new ProductBeanPlaceHolder() ) );

		tree.add( product, feature );
		// add checks the same rules as canAdd and rejects a feature under a feature by throwing.
		assertThrows( OperationRejectedException.class, () -> tree.add( feature, new ProductFeature() ) );
		// The rejected add left the tree as it was, with only the first feature under the product.
		assertEquals( 1, tree.getChildCount( product ) );
	}

	@Test
	void optionsAndLocationInheritDownTheTree() throws Exception
	{
		product.setInstallLocation( new File( "/opt/app" ).getAbsolutePath() );
		product.setInstallFailureOption( 5 );
		product.setRemoveOption( 2 );
		feature.setInstallLocation( "lib" );
		feature.setReplaceOption( 1 );
		component.setInstallFailureOption( 2 );
		growTree();

		// The action has no location of its own. The feature's relative "lib" is resolved against
		// the product's absolute "/opt/app", giving /opt/app/lib.
		assertEquals( new File( "/opt/app", "lib" ).getAbsolutePath(), tree.getInstallLocation( action ) );
		// The expected 5 is the product's value, not the 2 set on the component nearer the action.
		assertEquals( 5, tree.getInstallFailureOption( action ) );
		assertEquals( 2, tree.getRemoveOption( action ) );
		assertEquals( 1, tree.getReplaceOption( action ) );
		// No bean at or above the product sets a replace option, so 4 is what the tree reports
		// when nothing is set.
		assertEquals( 4, tree.getReplaceOption( product ) );
	}

	@Test
	void iteratorWalksEachBeanBeforeItsChildren() throws Exception
	{
		ProductComponent second = new ProductComponent();
		growTree();
		tree.addComponent( product, second );

		List walked = new ArrayList();
		StandardProductTreeIterator iter = new StandardProductTreeIterator( tree );
		// begin() and end() are markers that are never collected. The walk goes depth first, so
		// second, added to the product after the feature subtree, comes last.
		for ( ProductBean bean = iter.getNext( iter.begin() ); bean != iter.end(); bean = iter.getNext( bean ) )
			walked.add( bean );
		assertEquals( List.of( product, feature, component, action, second ), walked );
	}
}
