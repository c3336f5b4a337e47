/*
 * Gathers the names of the columns an SQL expression refers to, so callers can tell which fields a
 * query needs. computeColListFromSelect hands the root expression to the visitor. Each visit
 * method then either records a column or walks its child expressions through the null-tolerant
 * accept helper. The map is filled across calls and never cleared, so one visitor used on several
 * expressions returns the union of their columns.
 */
package com.torrimex.jdbc.driver.file.parser;

import java.sql.SQLException;
import java.util.TreeMap;

import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.InverseExpression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseAnd;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseOr;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseXor;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * Collects the column references of an SQL expression, keyed by column name; the qualifier
 * written before a column is kept as its alias. Literals and parameters hold no column; columns of
 * sub-selects belong to another query and are not collected.
 */
public class MetadataColumnVisitor implements ExpressionVisitor {

	/**
	 * Keys are the column names as written, sorted in case-sensitive String order, so "id" and
	 * "ID" are separate entries. A repeated name keeps only the last reference visited: in "t1.id
	 * = t2.id" the left side is visited first, so the entry for id ends with alias t2.
	 */
	private final TreeMap<String, MetadataColumnDesc> lstColumns = new TreeMap<String, MetadataColumnDesc>();

	/**
	 * Results go into lstColumns and add to whatever earlier calls left there; read them with
	 * getLstColumns afterwards.
	 */
	public void computeColListFromSelect(Expression expression) throws SQLException {
		expression.accept(this);
	}

	public TreeMap<String, MetadataColumnDesc> getLstColumns() {
		return lstColumns;
	}

	/**
	 * Optional parts of a node may be null (a CASE with no ELSE, a searched CASE with no switch
	 * value), and this guard lets the visit methods pass them without checking.
	 */
	private void accept(Expression e) {
		if (e != null) {
			e.accept(this);
		}
	}

	private void binary(BinaryExpression e) {
		accept(e.getLeftExpression());
		accept(e.getRightExpression());
	}

	/**
	 * Only an ExpressionList is walked. Any other items list, such as the sub-select of "x IN
	 * (SELECT ...)", contributes no columns, and a list whose expressions are null is skipped.
	 */
	private void list(Object items) {
		if (items instanceof ExpressionList && ((ExpressionList) items).getExpressions() != null) {
			for (Expression e : ((ExpressionList) items).getExpressions()) {
				accept(e);
			}
		}
	}

	@Override
	public void visit(Column column) {
		// The qualifier is the table name or alias exactly as written before the column, or null
		// when the reference has none.
		String qualifier = column.getTable() == null ? null : column.getTable().getName();
		lstColumns.put(column.getColumnName(), new MetadataColumnDesc(qualifier, column.getColumnName()));
	}

	@Override
	public void visit(Function function) {
		// Only the arguments hold columns; the function name is not one. A call whose parameter
		// list is null, such as COUNT(*), adds nothing.
		list(function.getParameters());
	}

	@Override
	public void visit(InverseExpression e) {
		accept(e.getExpression());
	}

	@Override
	public void visit(Parenthesis e) {
		accept(e.getExpression());
	}

	@Override
	public void visit(Between e) {
		accept(e.getLeftExpression());
		accept(e.getBetweenExpressionStart());
		accept(e.getBetweenExpressionEnd());
	}

	@Override
	public void visit(InExpression e) {
		// The left items list covers a multi-column left side such as "(a, b) IN ((1, 2))". Both
		// lists go through list, so only plain expression lists are read.
		accept(e.getLeftExpression());
		list(e.getLeftItemsList());
		list(e.getRightItemsList());
	}

	@Override
	public void visit(IsNullExpression e) {
		accept(e.getLeftExpression());
	}

	@Override
	public void visit(CaseExpression e) {
		// Each WHEN clause is dispatched back to visit(WhenClause), so both its condition and its
		// result are collected.
		accept(e.getSwitchExpression());
		if (e.getWhenClauses() != null) {
			for (Expression w : e.getWhenClauses()) {
				accept(w);
			}
		}
		accept(e.getElseExpression());
	}

	@Override
	public void visit(WhenClause e) {
		accept(e.getWhenExpression());
		accept(e.getThenExpression());
	}

	@Override
	public void visit(CastExpression e) {
		// Only the operand is walked; the target type names no column.
		accept(e.getLeftExpression());
	}

	@Override
	public void visit(ExtractExpression e) {
		accept(e.getExpression());
	}

	@Override
	public void visit(AnalyticExpression e) {
		// Only the main expression of the analytic function is visited, so columns that appear
		// only in its PARTITION BY or ORDER BY are not collected.
		accept(e.getExpression());
	}

	// Operators: the columns of both sides.
	@Override
	public void visit(Addition e) { binary(e); }
	@Override
	public void visit(Division e) { binary(e); }
	@Override
	public void visit(Multiplication e) { binary(e); }
	@Override
	public void visit(Subtraction e) { binary(e); }
	@Override
	public void visit(Modulo e) { binary(e); }
	@Override
	public void visit(Concat e) { binary(e); }
	@Override
	public void visit(BitwiseAnd e) { binary(e); }
	@Override
	public void visit(BitwiseOr e) { binary(e); }
	@Override
	public void visit(BitwiseXor e) { binary(e); }
	@Override
	public void visit(AndExpression e) { binary(e); }
	@Override
	public void visit(OrExpression e) { binary(e); }
	@Override
	public void visit(EqualsTo e) { binary(e); }
	@Override
	public void visit(NotEqualsTo e) { binary(e); }
	@Override
	public void visit(GreaterThan e) { binary(e); }
	@Override
	public void visit(GreaterThanEquals e) { binary(e); }
	@Override
	public void visit(MinorThan e) { binary(e); }
	@Override
	public void visit(MinorThanEquals e) { binary(e); }
	/**
	 * The pattern side is walked too, so a column used as a LIKE pattern is collected.
	 */
	@Override
	public void visit(LikeExpression e) { binary(e); }
	@Override
	public void visit(Matches e) { binary(e); }

	// Literals, parameters and sub-selects: no column of this query.
	@Override
	public void visit(NullValue e) { }
	@Override
	public void visit(JdbcParameter e) { }
	@Override
	public void visit(JdbcNamedParameter e) { }
	@Override
	public void visit(DoubleValue e) { }
	@Override
	public void visit(LongValue e) { }
	@Override
	public void visit(DateValue e) { }
	@Override
	public void visit(TimeValue e) { }
	@Override
	public void visit(TimestampValue e) { }
	@Override
	public void visit(StringValue e) { }
	@Override
	public void visit(IntervalExpression e) { }
	@Override
	public void visit(SubSelect e) { }
	@Override
	public void visit(ExistsExpression e) { }
	@Override
	public void visit(AllComparisonExpression e) { }
	/**
	 * The enclosing comparison already visited the left operand, so in "x > ANY (SELECT ...)" x is
	 * collected and this node adds nothing.
	 */
	@Override
	public void visit(AnyComparisonExpression e) { }
	@Override
	public void visit(OracleHierarchicalExpression e) { }
}
