/*
 * Walks a parsed SELECT with the parser's visitor callbacks and appends every Table it reaches,
 * with its name and alias, to one shared list. getTableList empties the list and starts at the
 * select body. Plain selects visit their FROM item and then each join's right item, and the other
 * callbacks pass the walk on to the selects and items they hold.
 */
package com.torrimex.jdbc.driver.file.parser;

import java.util.ArrayList;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.LateralSubSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.ValuesList;
import net.sf.jsqlparser.statement.select.WithItem;

/**
 * Collects the tables of a SELECT, in the order the FROM clause and its joins name them, with
 * the tables of nested selects.
 */
public class MetadataFromItemsVisitor implements FromItemVisitor, SelectVisitor {

	/**
	 * getTableList returns this same instance and empties it on its next call, so an earlier
	 * result does not survive a later walk.
	 */
	private final ArrayList<MetadataTableObject> tables = new ArrayList<MetadataTableObject>();

	public ArrayList<MetadataTableObject> getTableList(Select select) {
		tables.clear();
		select.getSelectBody().accept(this);
		return tables;
	}

	@Override
	public void visit(PlainSelect plainSelect) {
		// Tables land in text order: FROM a x JOIN b JOIN (SELECT * FROM c) s yields a with alias
		// x, then b with no alias, then c; the subselect's alias s is not recorded.
		if (plainSelect.getFromItem() != null) {
			plainSelect.getFromItem().accept(this);
		}
		if (plainSelect.getJoins() != null) {
			for (Join join : plainSelect.getJoins()) {
				join.getRightItem().accept(this);
			}
		}
	}

	@Override
	public void visit(SetOperationList list) {
		for (PlainSelect plainSelect : list.getPlainSelects()) {
			visit(plainSelect);
		}
	}

	@Override
	public void visit(WithItem withItem) {
		withItem.getSelectBody().accept(this);
	}

	@Override
	public void visit(Table table) {
		// A table named twice, as in a self-join, gives two entries.
		tables.add(new MetadataTableObject(table.getName(), table.getAlias()));
	}

	@Override
	public void visit(SubSelect subSelect) {
		subSelect.getSelectBody().accept(this);
	}

	@Override
	public void visit(SubJoin subJoin) {
		subJoin.getLeft().accept(this);
		subJoin.getJoin().getRightItem().accept(this);
	}

	@Override
	public void visit(LateralSubSelect lateralSubSelect) {
		visit(lateralSubSelect.getSubSelect());
	}

	@Override
	public void visit(ValuesList valuesList) {
		// A VALUES list names no table.
	}
}
